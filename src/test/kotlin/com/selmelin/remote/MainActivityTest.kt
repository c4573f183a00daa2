package com.selmelin.remote

import com.selmelin.remote.closeApps
import android.view.View
import android.widget.TextView
import app.tv.remote.TvStandIn
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The main screen from the app's start, against the TV stand-in.
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After fun closeTheApp() = closeApps()

    companion object {
        private lateinit var tv: TvStandIn

        @BeforeClass @JvmStatic fun startTv() { tv = TvStandIn("main-token") }

        @AfterClass @JvmStatic fun stopTv() = tv.stop()
    }

    private val app = RuntimeEnvironment.getApplication() as RemoteApp

    private fun pairWithToken(token: String) {
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken(token)
    }

    private fun startedPairing(screen: android.app.Activity) =
        shadowOf(screen).nextStartedActivity?.component?.className == PairingActivity::class.java.name

    @Test
    fun startShowsTheTvNameAndItsConnection() {
        pairThroughPin(app, tv)
        val screen = launchApp(app) as MainActivity
        assertTrue(runMainUntil { screen.tvConnectionStatus.text == "● Server: Connected" })
        assertEquals("📺 " + app.authStore.getPairedTvName(), screen.tvPairedTvName.text)
        assertTrue(screen.tvPairedTvName.text.contains("Stand-in TV"))
    }

    @Test
    fun remoteKeysReachTheTv() {
        pairWithToken("main-token")
        val screen = launchApp(app) as MainActivity
        // The d-pad drops a press within 150 ms of the last (uptime); the test clock starts near 0.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        tap(screen.findViewById(R.id.btnDpadUp))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        tap(screen.findViewById(R.id.btnDpadCenter))
        screen.findViewById<View>(R.id.btnPlayPause).performClick()
        for (key in listOf("DPAD_UP", "DPAD_CENTER", "MEDIA_TOGGLE")) {
            assertTrue(key, runMainUntil { synchronized(tv.log) { tv.log.any { it.startsWith("ACTION $key") } } })
        }
    }

    @Test
    fun volumeUpReachesTheTv() {
        pairWithToken("main-token")
        val screen = launchApp(app) as MainActivity
        val before = screen.mobileAudioRouter.tvVolumeFlow.value
        screen.findViewById<View>(R.id.btnVolUp).performClick()
        assertNotNull(tv.awaitLine { it.startsWith("ACTION VOLUME_UP") })
        assertEquals(before, screen.mobileAudioRouter.tvVolumeFlow.value)
    }

    @Test @Config(qualifiers = "w300dp-h600dp")
    fun theToolsMenuOpensOnANarrowScreen() {
        pairWithToken("main-token")
        val screen = launchApp(app)
        screen.findViewById<View>(R.id.btnToolsMenu).performClick()
        assertTrue(shadowOf(app).latestPopupWindow.isShowing)
    }

    @Test
    fun unpairedStartLandsOnPairing() {
        app.authStore.clearPairing()
        val screen = launchApp(app)
        assertTrue(startedPairing(screen))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aRevokedTokenClearsThePairingAndGoesBackToPairing() {
        pairWithToken("revoked-token")
        val screen = launchApp(app)
        assertTrue(runMainUntil { !app.authStore.isPaired() })
        assertTrue(runMainUntil { startedPairing(screen) })
        assertNotNull(tv.awaitLine { it.startsWith("GET /api/status 401") })
        assertFalse(screen.findViewById<TextView>(R.id.tvConnectionStatus).text.contains("Connected"))
    }
}
