package app.dumpsys

import app.adb.AdbManager
import app.adb.ConnectionState
import dadb.AdbShellResponse
import dadb.AdbStream
import dadb.Dadb
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException

// MediaDumpParser reads dumpsys text over an ADB session; here the session answers from a table of outputs.
@RunWith(RobolectricTestRunner::class)
class MediaDumpParserTest {
    private class ScriptedDadb(private val outputs: Map<String, String>) : Dadb {
        val asked = mutableListOf<String>()
        override fun open(destination: String): AdbStream = throw IOException("no streams here")
        override fun supportsFeature(feature: String) = false
        override fun shell(command: String): AdbShellResponse {
            asked.add(command)
            return AdbShellResponse(outputs[command] ?: "", "", 0)
        }
        override fun close() {}
    }

    private val outputs = mapOf(
        "dumpsys activity activities" to "  mResumedActivity: ActivityRecord{1a2b u0 com.example.video/.PlayerActivity t12}\n",
        "dumpsys media.metrics" to
            "12: {audio.track, (12:34:56), (10123, 2345, com.example.video), ()}\n" +
            "13: {mediacodec, (12:34:57), (uid:10123, 2345, com.example.video), (android.media.mediacodec.codec=c2.example.hevc.decoder:" +
            "android.media.mediacodec.mime=video/hevc:android.media.mediacodec.width=3840:android.media.mediacodec.height=2160:" +
            "android.media.mediacodec.frames-rendered=1200:android.media.mediacodec.frames-dropped=6:" +
            "android.media.mediacodec.bitrate=18000000:android.media.mediacodec.hdr-format=HDR10)}\n",
        "dumpsys SurfaceFlinger" to
            "+ Layer 0x7a (SurfaceView[com.example.video/.PlayerActivity](BLAST)#88)\n" +
            "      buffer: w=3840 h=2160 stride=3840 format=RGBA_1010102 dataspace=BT2020_PQ\n",
        "dumpsys display" to "  mActiveSfDisplayMode=DisplayMode{id=1, width=3840, height=2160, fps=59.94, group=0}\n" +
            "  HdrCapabilities{mSupportedHdrTypes=[1, 2, 3], mMaxLuminance=1000.0}\n",
        "dumpsys media.audio_flinger" to "Output thread 0x7e (ID 13, type 0 (MIXER)):\n  Standby: yes\n  Sample rate: 48000 Hz\n" +
            "Output thread 0x7f (ID 29, type 1 (DIRECT)):\n  Sample rate: 48000 Hz\n  Channel count: 6\n" +
            "  Format: 0xa000000 (AUDIO_FORMAT_E_AC3)\n  Standby: no\n",
        "dumpsys thermalservice" to "Thermal Status: 1\nTemperature{mValue=58.5, mType=0, mName=CPU0, mStatus=0}\n" +
            "Temperature{mValue=61.0, mType=0, mName=CPU1, mStatus=0}\nTemperature{mValue=40.0, mType=3, mName=SKIN, mStatus=0}\n",
    )

    private fun connected(dadb: Dadb) = AdbManager(RuntimeEnvironment.getApplication()).apply {
        adb = dadb
        state = ConnectionState.CONNECTED
    }

    @Test
    fun oneReadDescribesTheVideoTheDisplayTheAudioAndTheHeat() {
        val parser = MediaDumpParser(connected(ScriptedDadb(outputs)))
        val stats = runBlocking { parser.parse() }
        assertTrue(stats.timestamp)
        assertEquals("com.example.video", stats.session.packageName)
        assertEquals("Video", stats.session.appName)
        with(stats.player) {
            assertEquals(1, count)
            assertEquals("c2.example.hevc.decoder", codec)
            assertEquals("video/hevc", mime)
            assertEquals(3840 to 2160, width to height)
            assertEquals(1200L to 6L, rendered to dropped)
            assertEquals(18_000_000L, bitrate)
            assertEquals("HDR10", hdr)
            assertTrue(layer!!.is10Bit && layer!!.isHdr10)
        }
        assertEquals(3840, stats.display.width)
        assertEquals(59.94f, stats.display.refreshRate, 0.001f)
        assertEquals("Dolby Vision, HDR10, HLG", stats.display.hdrTypes)
        assertEquals("E_AC3", stats.audio.encoding)
        assertEquals(6, stats.audio.channelCount)
        assertTrue(stats.audio.passthrough)
        assertEquals(1, stats.anr.status)
        assertEquals(61.0f, stats.anr.temperatureC!!, 0.001f)
        assertEquals(stats.player, parser.lastStatus)
        assertEquals("com.example.video", parser.lastPackage)
    }

    @Test
    fun withNoResumedActivityTheCodecsUidNamesTheApp() {
        val table = outputs + mapOf(
            "dumpsys activity activities" to "",
            "pm list packages -U" to "package:com.example.music uid:10077\npackage:com.example.video uid:10123\n",
        )
        val stats = runBlocking { MediaDumpParser(connected(ScriptedDadb(table))).collectStreamStats() }
        assertEquals("com.example.video", stats.session.packageName)
    }

    @Test
    fun withoutAdbNothingIsAskedAndTheSnapshotIsEmpty() {
        val dadb = ScriptedDadb(outputs)
        val parser = MediaDumpParser(AdbManager(RuntimeEnvironment.getApplication()))
        val stats = runBlocking { parser.parse() }
        assertFalse(stats.timestamp)
        assertEquals(0, stats.player.count)
        assertTrue(dadb.asked.isEmpty())
    }
}
