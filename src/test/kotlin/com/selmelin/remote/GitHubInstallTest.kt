package com.selmelin.remote

import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import app.tv.remote.AdbStandIn
import app.tv.remote.TvStandIn
import app.update.GitHubStandIn
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

// The APK install from the pairing screen, paired with the TV stand-in, with the GitHub and the TV's adbd stand-ins running
// (AuthStore's "adb_port" points the TV's ADB at the latter): a repository's latest release, or a picked local APK,
// is installed on the TV and launched; a release with no APK and a file that isn't an APK show the code's errors.
@RunWith(RobolectricTestRunner::class)
class GitHubInstallTest {
    private val app = RuntimeEnvironment.getApplication() as RemoteApp
    private lateinit var tv: TvStandIn
    private lateinit var github: GitHubStandIn
    private lateinit var adbd: AdbStandIn
    /** Every text the install status showed, in order. */
    private val shown = mutableListOf<String>()

    @Before fun start() {
        tv = TvStandIn("install-token")
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("install-token")
        github = GitHubStandIn()
        adbd = AdbStandIn()
        app.getSharedPreferences("selmelin_remote_auth", 0).edit().putInt("adb_port", adbd.port).commit()
    }

    @After fun closeTheApp() = closeApps()

    @After fun stop() {
        tv.stop()
        github.stop()
        adbd.stop()
    }

    /** Keeps every text [view] shows in [shown]. */
    private fun record(view: TextView) = view.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) { shown += s.toString() }
    })

    /** The TV's adbd stand-in installed [pkg] into its table and launched it. */
    private fun installedAndLaunched(pkg: String) {
        assertNotNull(adbd.awaitLine { it == "INSTALL $pkg Success" })
        assertNotNull(adbd.awaitLine { it == "shell: monkey -p $pkg -c android.intent.category.LAUNCHER 1 -> 0" })
        assertTrue(adbd.shell("pm list packages -3").contains("package:$pkg"))
    }

    /** Types [repo] on the pairing screen, taps Install and confirms the paired TV; returns the install status. */
    private fun installFromGitHub(repo: String): TextView {
        val screen = start(PairingActivity::class.java)
        screen.findViewById<EditText>(R.id.etGithubRepo).setText(repo)
        screen.findViewById<Button>(R.id.btnInstallGithub).performClick()
        val status = screen.findViewById<TextView>(R.id.tvInstallStatus).also { record(it) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return status
    }

    @Test
    fun theLatestReleasesApkIsInstalledOnTheTvAndLaunched() {
        val status = installFromGitHub("example-owner/example-tv")
        assertTrue(runMainUntil(20_000) { status.text.startsWith("🎉") || status.text.startsWith("❌") })
        assertEquals("🎉 example-tv installed & launched successfully on TV (127.0.0.1)!", status.text.toString())
        installedAndLaunched("com.selmelin.tv")
        assertTrue(shown.toString(), shown.containsAll(listOf("🔍 Contacting GitHub & resolving APK asset...",
            "⬇️ Downloading SelmeLin-TV-universal.apk (0%)...", "🔌 Connecting to TV on 127.0.0.1:5555...",
            "⏳ Installing SelmeLin-TV-universal.apk on TV... (takes ~10 seconds)")))
        assertNotNull(github.awaitLine { it == "GET /repos/example-owner/example-tv/releases/latest 200" })
        assertNotNull(github.awaitLine { it == "GET /downloads/example-owner/example-tv/v2.0.0/SelmeLin-TV-universal.apk 200" })
        val served = File(github.data, "repos/example-owner/example-tv/releases/v2.0.0/SelmeLin-TV-universal.apk")
        assertArrayEquals(served.readBytes(), File(app.cacheDir, "github_apks/SelmeLin-TV-universal.apk").readBytes())
    }

    @Test
    fun aReleaseWithNoApkShowsTheCodesError() {
        val status = installFromGitHub("example-owner/no-apk")
        assertTrue(runMainUntil(15_000) { status.text.startsWith("❌") })
        assertEquals("❌ Release 'v0.1.0' found for 'example-owner/no-apk', but no .apk files were attached to it.", status.text.toString())
        assertNotNull(github.awaitLine { it == "GET /repos/example-owner/no-apk/git/trees/master 404" })
    }

    @Test
    fun aFileThatIsNotAnApkShowsTheCodesError() {
        val status = installFromGitHub("example-owner/not-an-apk")
        assertTrue(runMainUntil(20_000) { status.text.startsWith("❌") })
        assertEquals("❌ APK verification failed: Invalid APK header signature. File is not a valid APK/ZIP package.", status.text.toString())
        assertNotNull(github.awaitLine { it == "GET /downloads/example-owner/not-an-apk/v0.1.0/tv-app.apk 200" })
        assertNotNull(adbd.awaitLine { it == "shell: echo connected -> 0" }) // the TV was reached, then nothing sent to it
        assertTrue(synchronized(adbd.log) { adbd.log.none { it.startsWith("INSTALL") || it.startsWith("sync:") || it.startsWith("exec:") } })
    }

    @Test
    fun aPickedLocalApkIsInstalledOnTheTvAndLaunched() {
        val screen = start(PairingActivity::class.java)
        val picked = File(github.data, "repos/example-owner/example-tv/releases/v2.0.0/SelmeLin-TV-universal.apk")
        screen.findViewById<Button>(R.id.btnPickApk).performClick()
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val install = screen.findViewById<Button>(R.id.btnInstallUpload)
        assertTrue(runMainUntil(5_000) { install.isEnabled })
        val status = screen.findViewById<TextView>(R.id.tvInstallStatus).also { record(it) }
        install.performClick()
        assertTrue(runMainUntil(20_000) { status.text.startsWith("🎉") || status.text.startsWith("❌") })
        assertEquals("🎉 SelmeLin TV installed & launched successfully on TV!", status.text.toString())
        installedAndLaunched("com.selmelin.tv")
        assertEquals(listOf("Connecting to TV on 127.0.0.1:5555...", "⏳ Connected! Uploading & Installing SelmeLin TV... (takes ~10 seconds)",
            "🎉 SelmeLin TV installed & launched successfully on TV!"), shown)
    }
}
