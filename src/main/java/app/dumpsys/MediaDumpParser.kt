package app.dumpsys

import app.adb.AdbManager
import app.playback.data.AppSession
import app.playback.data.AudioStats
import app.playback.data.DisplayStats
import app.playback.data.StreamStats
import app.playback.data.ThermalStats
import app.playback.data.VideoStats
import java.util.Locale

/**
 * Reads the TV's playback pipeline over ADB from dumpsys: the foreground app (activity), the video
 * codec sessions (media.metrics), the video layer (SurfaceFlinger), the display mode (display), the
 * audio output (media.audio_flinger) and the thermal state (thermalservice). The last snapshot's
 * parts are kept so a dialog can show them before the next read.
 *
 * What each command's output must hold (the lines read; everything else is skipped):
 * - `dumpsys activity activities`: a line with `mResumedActivity` or `topResumedActivity` and ` u0 PKG/ACTIVITY`;
 * - `dumpsys media.metrics`: one line per codec session containing `mediacodec`, with `key=value` pairs separated
 *   by `:` `,` or spaces (keys may carry the `android.media.mediacodec.` prefix): `mime` (video/… counts), `codec`,
 *   `width`, `height`, `frames-rendered`, `frames-dropped`, `bitrate`, `hdr-format`, and `uid:N` or `uid=N`;
 * - `pm list packages -U`: `package:PKG uid:N` lines (uid → package when no activity is resumed);
 * - `dumpsys SurfaceFlinger`: layer headers `+ Layer … (NAME)` or `* Layer … (NAME)`, NAME containing SurfaceView,
 *   VideoView or TextureView, followed by lines with `w=W … h=H` (or width=/height=), `dataspace=…`, `format=…`;
 * - `dumpsys display`: `width=W, height=H, fps=F` of the active mode and `mSupportedHdrTypes=[1, 2, …]`;
 * - `dumpsys media.audio_flinger`: sections starting `Output thread`, with `Standby: no|yes`, `Sample rate: N`,
 *   `Channel count: N` and `Format: 0x… (AUDIO_FORMAT_…)`;
 * - `dumpsys thermalservice`: `Thermal Status: N` and `Temperature{mValue=T, mType=0, …}` CPU sensors.
 */
class MediaDumpParser(private val adb: AdbManager) {
    var lastStatus: VideoStats? = null
    var lastPackage: String = ""
    var lastOutput: String = ""
    var frameStats: DisplayStats? = null
    var audioInfo: AudioStats? = null
    var pendingCount: Int = 0

    /** uid → package, filled from "pm list packages -U". */
    private val uidPackages = HashMap<Int, String>()

    suspend fun parse(): StreamStats = collectStreamStats()

    /** One full read; EMPTY while ADB is down. */
    suspend fun collectStreamStats(): StreamStats {
        if (!adb.isConnected()) return StreamStats.EMPTY
        val activities = shell("dumpsys activity activities")
        val codecText = shell("dumpsys media.metrics")
        val sessions = parseCodecSessions(codecText).filter { it.mime.startsWith("video/") }
        val codec = sessions.lastOrNull()
        val layer = parseVideoLayer(shell("dumpsys SurfaceFlinger"))
        val display = parseDisplay(shell("dumpsys display"))
        val audio = parseAudio(shell("dumpsys media.audio_flinger"))
        val thermal = parseThermal(shell("dumpsys thermalservice"))

        var pkg = foregroundPackage(activities)
        if (pkg.isEmpty() && codec != null && codec.app >= 0) pkg = resolveUid(this, this, codec.app.toString()) ?: ""
        val video = VideoStats(
            count = sessions.size,
            codec = codec?.codec ?: "",
            mime = codec?.mime ?: "",
            width = codec?.width ?: 0,
            height = codec?.height ?: 0,
            rendered = codec?.rendered ?: 0L,
            dropped = codec?.dropped ?: 0L,
            bitrate = codec?.bitrate ?: 0L,
            hdr = hdrName(codec, layer?.second),
            layer = layer?.second,
            layerFormat = layer?.first?.let { listOf(it.pixelFormat, it.dataspace).filter { s -> s.isNotEmpty() }.joinToString(" · ") } ?: "",
        )
        lastStatus = video
        lastPackage = pkg
        lastOutput = codecText
        frameStats = display
        audioInfo = audio
        pendingCount = thermal.status
        return StreamStats(
            session = AppSession(pkg, toAppName(pkg), codecText, pkg.isNotEmpty()),
            player = video,
            display = display,
            audio = audio,
            anr = thermal,
            timestamp = true,
        )
    }

    private suspend fun shell(command: String): String = adb.execute(command).getOrDefault("")

    private fun foregroundPackage(text: String): String {
        val line = text.lineSequence().firstOrNull { it.contains("mResumedActivity") || it.contains("topResumedActivity") }
            ?: return ""
        return Regex("""\s([\w.]+)/""").find(line)?.groupValues?.get(1) ?: ""
    }

    /** Lines of media.metrics that describe a codec, read as key=value pairs. */
    private fun parseCodecSessions(text: String): List<CodecSessionItem> {
        val out = ArrayList<CodecSessionItem>()
        val pair = Regex("""([\w.\-]+)=([^:,\s)]+)""")
        text.lineSequence().filter { it.contains("mediacodec") }.forEachIndexed { index, line ->
            val values = HashMap<String, String>()
            for (m in pair.findAll(line)) values[m.groupValues[1].substringAfter("android.media.mediacodec.")] = m.groupValues[2]
            val item = CodecSessionItem(values["id"] ?: values["sessionId"] ?: index.toString(), 0)
            item.app = (values["uid"] ?: Regex("""uid[:=](\d+)""").find(line)?.groupValues?.get(1))?.toIntOrNull() ?: -1
            item.mime = values["mime"] ?: ""
            item.codec = values["codec"] ?: ""
            item.width = values["width"]?.toIntOrNull() ?: 0
            item.height = values["height"]?.toIntOrNull() ?: 0
            item.dropped = (values["frames-dropped"] ?: values["dropped"])?.toLongOrNull() ?: 0L
            item.rendered = (values["frames-rendered"] ?: values["rendered"])?.toLongOrNull() ?: 0L
            item.bitrate = values["bitrate"]?.toLongOrNull() ?: 0L
            val hdr = (values["hdr-format"] ?: values["profile"] ?: "").lowercase(Locale.ROOT)
            item.isDolbyVision = hdr.contains("dolby") || item.mime.contains("dolby-vision")
            item.isHdr10Plus = hdr.contains("hdr10plus") || hdr.contains("hdr10+")
            item.isHdr10 = !item.isHdr10Plus && hdr.contains("hdr10")
            out.add(item)
        }
        return out
    }

    /** The first SurfaceFlinger layer that is a video surface with a size. */
    private fun parseVideoLayer(text: String): Pair<RawSfLayer, SfVideoLayerInfo>? {
        val layers = ArrayList<RawSfLayer>()
        var current: RawSfLayer? = null
        val size = Regex("""(?:w=|width=)(\d+).*?(?:h=|height=)(\d+)""")
        for (line in text.lineSequence()) {
            val header = Regex("""Layer\s.*?\((.+)\)""").find(line)
            val head = line.trimStart()
            if (header != null && (head.startsWith("+") || head.startsWith("*"))) {
                current = RawSfLayer(header.groupValues[1]).also { layers.add(it) }
                continue
            }
            val layer = current ?: continue
            size.find(line)?.let { if (layer.width == 0) { layer.width = it.groupValues[1].toInt(); layer.height = it.groupValues[2].toInt() } }
            Regex("""dataspace=(\S+)""", RegexOption.IGNORE_CASE).find(line)?.let { layer.dataspace = it.groupValues[1].trimEnd(',') }
            Regex("""(?:pixelformat|format)=(\S+)""", RegexOption.IGNORE_CASE).find(line)?.let { if (layer.pixelFormat.isEmpty()) layer.pixelFormat = it.groupValues[1].trimEnd(',') }
        }
        val video = layers.firstOrNull { it.isVideoView() && it.width > 0 } ?: return null
        val ds = video.dataspace.uppercase(Locale.ROOT)
        val pf = video.pixelFormat.uppercase(Locale.ROOT)
        val info = SfVideoLayerInfo(
            video.width, video.height,
            ds.contains("DOLBY"), ds.contains("HDR10PLUS") || ds.contains("HDR10+"),
            ds.contains("ST2084") || ds.contains("PQ"), ds.contains("HLG"),
            pf.contains("1010102") || pf.contains("P010") || pf.contains("10"),
        )
        return video to info
    }

    private fun parseDisplay(text: String): DisplayStats {
        val mode = Regex("""width=(\d+), height=(\d+), fps=([\d.]+)""").find(text)
        val hdr = Regex("""mSupportedHdrTypes=\[([^\]]*)]""").find(text)?.groupValues?.get(1) ?: ""
        val names = hdr.split(',').mapNotNull {
            when (it.trim()) { "1" -> "Dolby Vision"; "2" -> "HDR10"; "3" -> "HLG"; "4" -> "HDR10+"; else -> null }
        }
        return DisplayStats(
            mode?.groupValues?.get(1)?.toInt() ?: 0,
            mode?.groupValues?.get(2)?.toInt() ?: 0,
            mode?.groupValues?.get(3)?.toFloat() ?: 0f,
            names.joinToString(", "),
        )
    }

    /** The first output thread that is not in standby, else the first one. */
    private fun parseAudio(text: String): AudioStats {
        val threads = text.split(Regex("""(?m)^Output thread""")).drop(1)
        val thread = threads.firstOrNull { Regex("""Standby:\s*no""").containsMatchIn(it) } ?: threads.firstOrNull() ?: return AudioStats()
        val item = AudioConfigItem()
        item.sampleRate = Regex("""Sample rate:\s*(\d+)""").find(thread)?.groupValues?.get(1)?.toInt() ?: item.sampleRate
        item.channelCount = Regex("""Channel count:\s*(\d+)""").find(thread)?.groupValues?.get(1)?.toInt() ?: 0
        item.encoding = Regex("""Format:.*?\((AUDIO_FORMAT_\w+)\)""").find(thread)?.groupValues?.get(1)?.removePrefix("AUDIO_FORMAT_") ?: ""
        item.state = if (Regex("""Standby:\s*no""").containsMatchIn(thread)) "ACTIVE" else "STANDBY"
        return AudioStats(item.encoding, item.channelCount, item.sampleRate, item.encoding.isNotEmpty() && !item.encoding.startsWith("PCM"))
    }

    private fun parseThermal(text: String): ThermalStats {
        val status = Regex("""Thermal Status:\s*(\d+)""").find(text)?.groupValues?.get(1)?.toInt() ?: 0
        val temps = Regex("""mValue=([\d.]+), mType=0""").findAll(text).mapNotNull { it.groupValues[1].toFloatOrNull() }.toList()
        return ThermalStats(status, temps.maxOrNull())
    }

    private fun hdrName(codec: CodecSessionItem?, layer: SfVideoLayerInfo?): String = when {
        codec?.isDolbyVision == true || layer?.isDolbyVision == true -> "Dolby Vision"
        codec?.isHdr10Plus == true || layer?.isHdr10Plus == true -> "HDR10+"
        codec?.isHdr10 == true || layer?.isHdr10 == true -> "HDR10"
        layer?.isHlg == true -> "HLG"
        else -> "SDR"
    }

    companion object {
        /** The package that owns uid [key] on the TV, from "pm list packages -U" (cached per parser). */
        @JvmStatic
        suspend fun resolveUid(owner: MediaDumpParser, holder: MediaDumpParser?, key: String?): String? {
            val uid = key?.toIntOrNull() ?: return null
            owner.uidPackages[uid]?.let { return it }
            val listing = owner.shell("pm list packages -U")
            for (m in Regex("""package:(\S+)\s+uid:(\d+)""").findAll(listing)) {
                owner.uidPackages[m.groupValues[2].toInt()] = m.groupValues[1]
            }
            return owner.uidPackages[uid]
        }

        /** "com.example.video.tv" → "Video"; the last segment that is not a form-factor word. */
        @JvmStatic
        fun toAppName(pkg: String): String {
            if (pkg.isBlank()) return "—"
            val skip = setOf("tv", "android", "atv", "app", "leanback", "mobile", "player")
            val part = pkg.split('.').lastOrNull { it.lowercase(Locale.ROOT) !in skip && it.isNotEmpty() } ?: pkg
            return part.replaceFirstChar { it.titlecase(Locale.ROOT) }
        }
    }
}
