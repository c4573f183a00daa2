package app.playback.data

import app.dumpsys.SfVideoLayerInfo

/** The app that owns the video on the TV, and the raw dumpsys text it was read from. */
data class AppSession(
    val packageName: String = "",
    val appName: String = "",
    val rawText: String = "",
    val found: Boolean = false,
)

/** The decoder side of the stream: [count] active video codec sessions, the newest one described. */
data class VideoStats(
    val count: Int = 0,
    val codec: String = "",
    val mime: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val rendered: Long = 0L,
    val dropped: Long = 0L,
    val bitrate: Long = 0L,
    val hdr: String = "SDR",
    val layer: SfVideoLayerInfo? = null,
    val layerFormat: String = "",
)

/** The TV's active display mode and the HDR types it reports. */
data class DisplayStats(
    val width: Int = 0,
    val height: Int = 0,
    val refreshRate: Float = 0f,
    val hdrTypes: String = "",
)

/** The output the TV's audio mixer plays to. */
data class AudioStats(
    val encoding: String = "",
    val channelCount: Int = 0,
    val sampleRate: Int = 0,
    val passthrough: Boolean = false,
)

/** The thermal status (0 = none … 6 = shutdown) and the hottest CPU sensor, when the TV reports one. */
data class ThermalStats(
    val status: Int = 0,
    val temperatureC: Float? = null,
)

/** One snapshot of the TV's playback pipeline; [timestamp] is true when it was read from the TV. */
data class StreamStats(
    val session: AppSession = AppSession(),
    val player: VideoStats = VideoStats(),
    val display: DisplayStats = DisplayStats(),
    val audio: AudioStats = AudioStats(),
    val anr: ThermalStats = ThermalStats(),
    val timestamp: Boolean = false,
) {
    companion object {
        @JvmField
        val EMPTY = StreamStats()
    }
}
