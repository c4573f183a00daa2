package app.audio

import android.os.Looper
import app.tv.remote.TvStandIn
import app.tv.remote.leaveAudioGroup
import com.selmelin.remote.RemoteApp
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack

// TV audio on the phone: the router joins the stand-in's UDP audio group, plays the packets it is sent into
// the AudioTrack in sequence order, and on stop leaves the group and restores the TV speakers.
@RunWith(RobolectricTestRunner::class)
class MobileAudioRouterTest {
    private val tv = TvStandIn("audio-token")

    @After
    fun stopTv() = tv.stop()

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun runOffMain(block: suspend CoroutineScope.() -> Unit) {
        val job: Job = CoroutineScope(Dispatchers.IO).launch(block = block)
        waitFor("the call") { job.isCompleted }
    }

    @Test
    fun udpAudioPlaysInOrderAndStopTellsTheTv() {
        val app = RuntimeEnvironment.getApplication() as RemoteApp
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("audio-token")
        val written = Collections.synchronizedList(mutableListOf<ByteArray>())
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> written.add(data.copyOf()) }

        val router = MobileAudioRouter(app, app.authStore, app.apiClient)
        router.setTvVolume(100)
        router.spatialEffects.setSurroundEnabled(false)
        var started = false
        var error: String? = null
        runOffMain { router.startTvAudioStream({ error = it }, { started = true }) }
        assertNull(error)
        assertTrue(started)
        assertTrue(router.streamingState.value)
        assertEquals("● Live Audio Connected (UDP)", router.statusFlow.value)
        // The stand-in sends its own tone from the join on (TvAudioOnPhoneTest plays it): it stops here, so that only
        // the packets below are played.
        runOffMain { app.apiClient.leaveAudioGroup(app.authStore.deviceId).getOrThrow() }
        Thread.sleep(100)
        router.jitterBuffer.packets.clear()
        router.jitterBuffer.baseLocalTime = 0L
        written.clear()

        // Packets sent out of order: 'T' 'V' | seq | timestamp µs | length | 10 ms of s16le stereo at 48 kHz.
        DatagramSocket().use { sender ->
            for (seq in listOf(0, 2, 1, 3)) {
                val packet = ByteBuffer.allocate(16 + 1920).put(84).put(86).putInt(seq).putLong(seq * 10000L)
                    .putShort(1920).put(ByteArray(1920) { seq.toByte() }).array()
                sender.send(DatagramPacket(packet, packet.size, InetAddress.getLoopbackAddress(), router.socket!!.localPort))
            }
        }
        waitFor("four packets played") { written.size >= 4 }
        assertEquals(listOf(0, 1, 2, 3), written.take(4).map { it[0].toInt() })

        runOffMain { router.stopTvAudioStream({ error = it }, null) }
        waitFor("the stop") { !router.streamingState.value }
        assertNull(error)
        assertEquals("○ Inactive", router.statusFlow.value)
        assertFalse(app.authStore.isAudioRoutingEnabled())
        tv.awaitLine { it == "POST /api/audio/udp/leave 200" }
        assertTrue(tv.log.toString(), tv.log.contains("POST /api/audio/udp/join 200"))
        assertTrue(tv.log.toString(), tv.log.contains("POST /api/audio/udp/leave 200"))
        assertEquals(2, synchronized(tv.log) { tv.log.count { it == "POST /api/audio/mute-tv 200" } })
    }
}
