package com.selmelin.remote

import com.selmelin.remote.closeApps
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.FileProvider
import app.dbupdate.DatabaseUpdateTask
import app.dbupdate.ProfileDatabaseStore
import app.dbupdate.UpToDateState
import app.tv.remote.TvStandIn
import app.update.GitHubStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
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
import org.robolectric.shadows.ShadowToast

// The app's update and rollback from the main screen against the GitHub stand-in (stubs/GitHubServer.java over https, its data a copy of
// src/test/resources/github: phone-app releases 1.3.0, 1.2.37, 1.2.35-beta, 1.2.30, 1.2.20; the installed app is
// 1.2.36) and a paired TV stand-in. The user has allowed this app to install packages.
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @After fun closeTheApp() = closeApps()

    private val app = RuntimeEnvironment.getApplication() as RemoteApp
    private lateinit var tv: TvStandIn
    private lateinit var github: GitHubStandIn

    @Before fun start() {
        tv = TvStandIn("update-token")
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("update-token")
        github = GitHubStandIn()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        forgetFileProviderPaths()
    }

    /** FileProvider keeps each authority's folders in a static cache, made under one test's own data folder. */
    private fun forgetFileProviderPaths() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    @After fun stop() {
        forgetFileProviderPaths()
        tv.stop()
        github.stop()
    }

    // dialog_remote_update's views by the ids UpdateCheckTask and RollbackCheckTask name (2131232007, 2131232005,
    // 2131231918, 2131231107): the release's title, its size and kind, the download's percent, the action button.
    private val TITLE = R.id.use_admin_switch
    private val DETAILS = R.id.use_admin_desc
    private val PERCENT = R.id.logs
    private val ACTION = R.id.update_cancel

    private fun mainScreen() = launchApp(app) as MainActivity

    private fun shownDialog() = runMainUntil(15_000) { ShadowDialog.getLatestDialog()?.isShowing == true }.let { ShadowDialog.getLatestDialog() }

    /** Runs the main looper until the app hands a file to the package installer; returns that intent. */
    private fun installIntent(screen: MainActivity): Intent {
        var install: Intent? = null
        assertTrue(runMainUntil(15_000) {
            generateSequence { shadowOf(screen).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }?.let { install = it }
            install != null
        })
        assertEquals("application/vnd.android.package-archive", install!!.type)
        return install!!
    }

    @Test
    fun aNewerReleaseIsOfferedDownloadedWithProgressAndHandedToTheInstaller() {
        val screen = mainScreen()
        screen.findViewById<View>(R.id.tv_update_card_title).performClick()
        val dialog = shownDialog()
        assertEquals("SelmeLin Remote 1.3.0", dialog.findViewById<TextView>(TITLE).text.toString())
        val download = dialog.findViewById<Button>(ACTION)
        assertEquals("DOWNLOAD & INSTALL", download.text.toString())

        download.performClick()
        val install = installIntent(screen)
        assertNotNull(github.awaitLine(15_000) { it == "GET /example-owner/example-releases/releases/download/v1.3.0/SelmeLin-Remote-1.3.0.apk 302" })
        assertNotNull(github.awaitLine(15_000) { it == "GET /downloads/example-owner/example-releases/v1.3.0/SelmeLin-Remote-1.3.0.apk 200" })
        assertEquals("100%", dialog.findViewById<TextView>(PERCENT).text.toString())
        assertEquals("content://com.selmelin.remote.fileprovider/updates/SelmeLin-Remote.apk", install.data.toString())
    }

    @Test
    fun withNoNewerReleaseTheCheckSaysUpToDate() {
        github.deleteRelease("v1.3.0")
        github.deleteRelease("v1.2.37")
        val screen = mainScreen()
        screen.findViewById<View>(R.id.tv_update_card_title).performClick()
        assertNotNull(github.awaitLine(15_000) { it == "GET /repos/example-owner/example-releases/releases 200" })
        assertTrue(runMainUntil(15_000) { ShadowToast.getTextOfLatestToast()?.startsWith("SelmeLin Remote is up to date (v1.2.36)") == true })
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun theRollbackListShowsOlderReleasesAndOneDownloads() {
        val screen = mainScreen()
        screen.findViewById<View>(R.id.tile_title_rollback).performClick()
        val dialog = shownDialog()
        // 🧪: RollbackReleaseFetcher counts a release as plainly older only by major.minor, so 1.2.30 reads as a patch build
        assertEquals("🧪 v1.2.30 · SelmeLin Remote 1.2.30  ▾", dialog.findViewById<TextView>(TITLE).text.toString())
        val details = dialog.findViewById<TextView>(DETAILS).text.toString()
        assertTrue(details, details.endsWith("1 of 2 older releases"))
        val download = dialog.findViewById<Button>(ACTION)
        assertEquals("DOWNLOAD v1.2.30", download.text.toString())

        download.performClick()
        val install = installIntent(screen)
        assertNotNull(github.awaitLine(15_000) { it == "GET /downloads/example-owner/example-releases/v1.2.30/SelmeLin-Remote-1.2.30.apk 200" })
        assertEquals("content://com.selmelin.remote.fileprovider/updates/SelmeLin-Remote-Rollback.apk", install.data.toString())
    }

    @Test
    fun theExperimentalSwitchOffersThePatchBuild() {
        github.deleteRelease("v1.3.0")
        val screen = mainScreen()
        val card = screen.findViewById<View>(R.id.tv_update_card_title)
        card.performClick()
        assertTrue(runMainUntil(15_000) { ShadowToast.getTextOfLatestToast()?.endsWith("Enable 'Experimental Updates' to receive patch builds.") == true })
        assertTrue(runMainUntil(15_000) { !screen.isActive })

        screen.findViewById<View>(R.id.switchExperimentalUpdates).performClick()
        card.performClick()
        val dialog = shownDialog()
        assertEquals("🧪 SelmeLin Remote 1.2.37", dialog.findViewById<TextView>(TITLE).text.toString())
    }

    @Test
    fun theProfileDatabaseUpdatesFromTheStandInThenAnswers304() {
        val store = ProfileDatabaseStore.getInstance(app)
        val original = store.database
        try {
            val screen = mainScreen()
            screen.findViewById<View>(R.id.btnCleanYourTv).performClick()
            val dialog = shownDialog()
            dialog.findViewById<Button>(R.id.clean_update_db).performClick()
            assertTrue(runMainUntil(15_000) { ShadowToast.getTextOfLatestToast()?.startsWith("🎉 Updated to Database v2026.12.01") == true })
            assertEquals("2026.12.01", store.database.version)
            assertTrue(dialog.findViewById<TextView>(R.id.clean_product).text.startsWith("Profile database v2026.12.01"))
            assertTrue(store.liveFile.readText().contains("example_standin"))
            val etag = store.prefs.getString("db_etag", null)
            assertNotNull(github.awaitLine(15_000) { it == "GET /raw/example-user/cleanyourtv/main/models.json 200" })

            // The dialog's button always forces a full download; the conditional check with the stored ETag is
            // DatabaseUpdateTask unforced, which the stand-in answers 304.
            assertEquals(UpToDateState.instance, runBlocking { DatabaseUpdateTask(store, false).execute() })
            assertNotNull(github.awaitLine(15_000) { it == "GET /raw/example-user/cleanyourtv/main/models.json 304" })
            assertEquals(etag, store.prefs.getString("db_etag", null))
        } finally {
            store.database = original
            store.liveFile.delete()
            store.prefs.edit().clear().commit()
        }
    }
}
