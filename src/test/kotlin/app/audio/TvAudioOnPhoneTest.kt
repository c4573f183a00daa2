package app.audio

import com.selmelin.remote.closeApps
import android.widget.TextView
import app.tv.remote.TvStandIn
import com.selmelin.remote.MainActivity
import com.selmelin.remote.R
import com.selmelin.remote.RemoteApp
import com.selmelin.remote.launchApp
import com.selmelin.remote.runMainUntil
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import kotlin.math.abs
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowDialog

// TV audio on the phone, against the TV stand-in's audio (its tone over UDP or HTTP, its clock-sync echo).
// From the main screen "Start TV Audio" shows the Supporter gate, which the stand-in never grants; behind it each test
// drives the router as MainClickListener 12 and 13 would. MobileAudioRouterTest covers the UDP receive path itself.
@RunWith(RobolectricTestRunner::class)
class TvAudioOnPhoneTest {
    @After fun closeTheApp() = closeApps()

    private val tv = TvStandIn("audio-token")
    private val app = RuntimeEnvironment.getApplication() as RemoteApp
    private val written = Collections.synchronizedList(mutableListOf<ByteArray>())
    private val onWrite = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> written.add(data.copyOf()) }
    private lateinit var screen: MainActivity
    private lateinit var router: MobileAudioRouter

    @After
    fun stop() {
        if (::router.isInitialized) router.stopAll()
        ShadowAudioTrack.removeAudioDataListener(onWrite)
        System.clearProperty("selmelin.clockSyncPort")
        tv.stop()
    }

    /** The stand-in's tone (see its top comment): frames [first, first + frames), s16le stereo. */
    private fun tone(first: Long, frames: Int): ByteArray {
        val b = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN)
        for (k in first until first + frames) {
            val v = Math.round(8192 * StrictMath.sin(2 * Math.PI * ((440 * k) % 48000) / 48000)).toInt().toShort()
            b.putShort(v).putShort(v)
        }
        return b.array()
    }

    /** Launches the app paired with the stand-in, taps "Start TV Audio" and sees the gate; returns the router behind it. */
    private fun behindTheGate(): MobileAudioRouter {
        System.setProperty("selmelin.clockSyncPort", (tv.port + 4).toString())
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("audio-token")
        screen = launchApp(app) as MainActivity
        screen.btnTvAudioStream.performClick()
        runMainUntil(300) { false }
        val gate = ShadowDialog.getLatestDialog()
        assertTrue(gate.isShowing)
        assertEquals("🔒 Live TV Audio Streaming", gate.findViewById<TextView>(R.id.title).text.toString())
        assertNull(tv.awaitLine(200) { it.startsWith("POST /api/audio") })
        gate.dismiss()
        router = screen.mobileAudioRouter
        router.setTvVolume(100)
        router.spatialEffects.setSurroundEnabled(false)
        ShadowAudioTrack.addAudioDataListener(onWrite)
        return router
    }

    /** What MainClickListener 12 does behind the gate: starts or stops the stream, answering on the main screen. */
    private fun toggleStream() =
        router.scope.launch {
            if (router.streamingState.value) {
                router.stopTvAudioStream(screen::sendProtectedCommand, screen::refreshAudioStreamUi)
            } else {
                router.startTvAudioStream(screen::sendProtectedCommand, screen::refreshAudioStreamUi)
            }
        }

    private fun startStream() {
        val start = toggleStream()
        assertTrue(runMainUntil { start.isCompleted && screen.btnTvAudioStream.text == "■ Stop TV Audio" })
        assertTrue(router.statusFlow.value.startsWith("● Live Audio Connected"))
    }

    @Test
    fun theStandInsPacketsPlayIntoTheAudioTrackInOrder() {
        behindTheGate()
        startStream()
        assertEquals("● Live Audio Connected (UDP)", router.statusFlow.value)
        assertNotNull(tv.awaitLine { it == "AUDIO udp join ${app.authStore.deviceId} -> 127.0.0.1:${router.socket!!.localPort}" })
        assertTrue(runMainUntil(10_000) { written.size >= 30 })
        // Each write is one packet's PCM: the tone's packet n (its samples 480n..), n going up.
        var n = -1L
        for (chunk in written.take(30)) {
            n = (n + 1..n + 1000).firstOrNull { tone(it * 480, 480).contentEquals(chunk) }
                ?: error("write ${written.indexOf(chunk)} is no packet after $n")
        }
    }

    @Test
    fun clockSyncGivesTheStandInsOffset() {
        behindTheGate()
        startStream()
        val clock = router.clockSync!!
        assertTrue(runMainUntil { clock.synced })
        val standIn = tv.awaitLine { it.startsWith("CLOCK-SYNC ") }!!.substringAfter("offset=").toLong()
        assertTrue("${clock.offsetMicros} µs, the stand-in's $standIn µs", abs(clock.offsetMicros - standIn) < 5_000)
    }

    @Test
    fun mixingModeTakesThePhonesAudioFocusAndSendsTheTvNothing() {
        behindTheGate()
        startStream()
        val requestsBefore = tv.log.count { it.startsWith("POST ") }
        screen.btnAudioModeFocus.performClick()
        val focus = shadowOf(router.audioManager).lastAudioFocusRequest
        assertNotNull(focus)
        assertEquals(android.media.AudioManager.AUDIOFOCUS_GAIN, focus.audioFocusRequest.focusGain)
        screen.btnAudioModeMix.performClick()
        assertEquals(focus.audioFocusRequest, shadowOf(router.audioManager).lastAbandonedAudioFocusRequest)
        runMainUntil(300) { false }
        // The mixing mode is the phone's own: the first commit sends it nowhere.
        assertEquals(requestsBefore, tv.log.count { it.startsWith("POST ") })
    }

    @Test
    fun mutingTheTvSpeakersReachesTheStandIn() {
        behindTheGate()
        startStream()
        assertNotNull("muted at the start (the default)", tv.awaitLine { it == "AUDIO mute-tv true" })
        screen.btnMuteTvSpeakers.performClick()
        assertEquals("🔒 Live TV Audio Streaming", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text.toString())
        // MainClickListener 13 behind the gate.
        router.muteTvState.value = false
        router.authStore.setMuteTvSpeakersOnRouting(false)
        router.scope.launch { router.applyTvSpeakerMute(false) }
        runMainUntil(200) { false }
        assertNotNull(tv.awaitLine { it == "AUDIO mute-tv false" })
    }

    @Test
    fun stoppingEndsTheStreamAndTellsTheTv() {
        behindTheGate()
        startStream()
        assertTrue(runMainUntil { written.size >= 5 })
        toggleStream()
        assertTrue(runMainUntil { !router.streamingState.value && screen.btnTvAudioStream.text == "▶ Start TV Audio" })
        assertNotNull(tv.awaitLine { it.startsWith("AUDIO udp leave ${app.authStore.deviceId} after ") })
        assertNull(router.socket)
        assertEquals("○ Inactive", router.statusFlow.value)
        val played = written.size
        runMainUntil(300) { false }
        assertEquals(played, written.size)
    }

    @Test
    fun withUdpBlockedTheHttpStreamPlays() {
        behindTheGate()
        // The stand-in sends UDP audio from its port + 5: held here, its join fails as on a network that drops UDP.
        DatagramSocket(InetSocketAddress("127.0.0.1", tv.port + 5)).use {
            startStream()
            assertNotNull(tv.awaitLine { it.startsWith("AUDIO udp blocked") })
            assertEquals("● Live Audio Connected (HTTP)", router.statusFlow.value)
            assertNotNull(tv.awaitLine { it == "AUDIO http stream start" })
            assertTrue(runMainUntil(10_000) { written.sumOf { it.size } >= 19200 })
            val heard = written.toList().fold(ByteArray(0)) { all, chunk -> all + chunk }
            assertTrue(tone(0, 4800).contentEquals(heard.copyOf(19200)))
            toggleStream()
            assertTrue(runMainUntil { !router.streamingState.value })
            assertNotNull(tv.awaitLine { it == "AUDIO route enabled=false muteTv=false" })
            assertNotNull(tv.awaitLine { it.startsWith("AUDIO http stream end after ") })
            assertFalse(app.authStore.isAudioRoutingEnabled())
        }
    }
}
