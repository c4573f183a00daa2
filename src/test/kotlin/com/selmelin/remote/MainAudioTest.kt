package com.selmelin.remote

import com.selmelin.remote.closeApps
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import app.audio.AudioMixingMode
import app.audio.AudioRouteState
import app.tv.remote.TvStandIn
import com.selmelin.remote.hub.MediaHubService
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The main screen's audio part (layout main_audio) from the app's start, against the TV stand-in.
@RunWith(RobolectricTestRunner::class)
class MainAudioTest {
    @After fun closeTheApp() = closeApps()

    companion object {
        private lateinit var tv: TvStandIn

        @BeforeClass @JvmStatic fun startTv() { tv = TvStandIn("audio-token") }

        @AfterClass @JvmStatic fun stopTv() = tv.stop()
    }

    private val app = RuntimeEnvironment.getApplication() as RemoteApp

    private fun start(): MainActivity {
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("audio-token")
        val screen = launchApp(app) as MainActivity
        runMainUntil(200) { false }
        return screen
    }

    @Test
    fun volumeButtonsAndSlidersSetTheTvStreamAndPhoneVolumes() {
        val screen = start()
        val router = screen.mobileAudioRouter
        router.setTvVolume(100)
        screen.findViewById<View>(R.id.btnTvAudioVolumeDown).performClick()
        assertEquals(95, router.tvVolumeFlow.value)
        screen.findViewById<View>(R.id.btnTvAudioVolumeUp).performClick()
        screen.findViewById<View>(R.id.btnTvAudioVolumeUp).performClick()
        assertEquals(105, router.tvVolumeFlow.value)
        assertEquals("105%", screen.tvTvAudioVolume.text.toString())
        assertEquals(105, screen.seekTvAudioVolume.progress)
        screen.btnTvAudioVolumeReset.performClick()
        assertEquals(100, app.authStore.getTvAudioStreamVolume())

        router.setPhoneVolume(50)
        screen.btnPhoneVolUp.performClick()
        assertEquals(55, router.phoneVolumeFlow.value)
        runMainUntil(200) { false }
        assertEquals("55%", screen.tvPhoneVolume.text.toString())
        assertEquals(55, screen.seekPhoneVolume.progress)
    }

    @Test
    fun mixingModeLipSyncAndSurroundFollowTheirButtons() {
        val screen = start()
        val router = screen.mobileAudioRouter
        screen.btnAudioModeDuck.performClick()
        assertEquals(AudioMixingMode.AUTO_DUCK, router.mixingModeState.value)
        assertEquals("AUTO_DUCK", app.authStore.getAudioMixingMode())
        assertTrue(screen.btnAudioModeDuck.isSelected)
        assertFalse(screen.btnAudioModeMix.isSelected)

        screen.btnLipSyncReset.performClick()
        screen.btnLipSyncPlus.performClick()
        screen.btnLipSyncPlus.performClick()
        assertEquals(20, router.lipSyncOffsetFlow.value)
        assertEquals(20_000L, router.jitterBuffer.offsetMicros)
        assertEquals("+20 ms", screen.tvLipSyncOffset.text.toString())

        screen.btnSurroundDialogue.performClick()
        assertEquals(AudioRouteState.DIALOGUE_3D, router.spatialEffects.modeState.value)
        assertTrue(router.spatialEffects.enabledState.value)
        screen.layoutSpatialSurroundRow.performClick()
        assertFalse(router.spatialEffects.enabledState.value)
        assertFalse(screen.switchSpatialSurround.isChecked)
    }

    @Test
    fun pluggedHeadphonesSwitchSurroundOnAndShowOnScreen() {
        val screen = start()
        val router = screen.mobileAudioRouter
        router.spatialEffects.setSurroundEnabled(false)
        router.routeMonitor.start()
        @Suppress("DEPRECATION")
        router.audioManager.isWiredHeadsetOn = true
        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).setPackage(app.packageName))
        assertTrue(runMainUntil { router.spatialEffects.enabledState.value })
        assertTrue(screen.switchSpatialSurround.isChecked)
        assertEquals("🎧 Wired Headphones", screen.tvHeadphoneStatus.text.toString())
        router.routeMonitor.stop()
    }

    @Test
    fun theRoutingSectionFoldsAndStaysFolded() {
        val screen = start()
        screen.layoutAudioRoutingHeader.performClick()
        assertEquals(View.GONE, screen.layoutAudioRoutingContent.visibility)
        assertTrue(app.authStore.isAudioRoutingSectionMinimized())
        screen.btnAudioRoutingMinimize.performClick()
        assertEquals(View.VISIBLE, screen.layoutAudioRoutingContent.visibility)
    }

    @Test
    fun tvAudioOnThePhoneStaysBehindTheSupporterGate() {
        val screen = start()
        screen.btnTvAudioStream.performClick()
        runMainUntil(500) { false }
        assertFalse(screen.mobileAudioRouter.streamingState.value)
        assertNull(tv.awaitLine(500) { it.startsWith("POST /api/audio/udp/join") })
    }

    @Test
    fun aPickedFolderShowsOnTheHubCard() {
        val screen = start()
        screen.pickFolderLauncher.launch(null)
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.action)
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMovies")
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(tree))
        assertEquals(tree.toString(), screen.getSharedPreferences("selmelin_media_hub", 0).getString("selected_folder_uri", null))
        assertTrue(screen.tvMediaHubFolder.text.startsWith("📂 "))
        assertFalse(MediaHubService.streamingStateFlow.value)
        assertEquals("○ Stopped", screen.tvMediaHubStatus.text.toString())
    }
}
