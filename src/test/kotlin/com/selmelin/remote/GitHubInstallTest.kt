package com.selmelin.remote

import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File

// Issue 8's GitHub half from the pairing screen, paired with the TV stand-in: a repository's latest release is
// resolved on the GitHub stand-in and its APK downloaded for the TV; a release without an APK shows the code's error.
// The ADB half (connect, install, launch) needs the ADB daemon stand-in: here the install only reaches its connect.
@RunWith(RobolectricTestRunner::class)
class GitHubInstallTest {
    private val app = RuntimeEnvironment.getApplication() as RemoteApp
    private lateinit var tv: TvStandIn
    private lateinit var github: GitHubStandIn

    @Before fun start() {
        tv = TvStandIn("install-token")
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("install-token")
        github = GitHubStandIn()
    }

    @After fun stop() {
        tv.stop()
        github.stop()
    }

    /** Types [repo] on the pairing screen, taps Install and confirms the paired TV; returns the install status. */
    private fun installFromGitHub(repo: String): TextView {
        val screen = Robolectric.buildActivity(PairingActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.etGithubRepo).setText(repo)
        screen.findViewById<Button>(R.id.btnInstallGithub).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return screen.findViewById(R.id.tvInstallStatus)
    }

    @Test
    fun theLatestReleasesApkIsResolvedAndDownloadedForTheTv() {
        val status = installFromGitHub("example-owner/example-tv")
        assertTrue(runMainUntil(15_000) { status.text.contains("127.0.0.1:5555") }) // on to the TV's ADB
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
}
