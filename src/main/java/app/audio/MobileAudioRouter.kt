package app.audio

import android.content.Context
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.util.Log
import androidx.core.content.ContextCompat
import app.bridge.SystemBroadcastReceiver
import app.remote.ui.SwitchLambda
import app.tv.remote.TvApiClient
import app.tv.remote.leaveAudioGroup
import com.selmelin.remote.storage.AuthStore
import java.net.DatagramSocket
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Plays the TV's audio on the phone. connectTvAudioJob joins the TV's UDP audio group (HTTP stream
 * as the fallback); the UDP receiver fills [jitterBuffer] and playoutFeeder drains it into
 * [audioTrack], timed by the TV clock from ClockSyncClient. Every PCM chunk goes through
 * [scalePcm] (TV-stream volume 0..150 %, ducking) and [spatialEffects] before it is written.
 * Settings (volumes, lip-sync offset, mixing mode, mute TV speakers) are persisted in [authStore].
 */
class MobileAudioRouter(
    context: Context,
    @JvmField val authStore: AuthStore,
    @JvmField val deviceApi: TvApiClient,
) {
    @JvmField val logTag = "MobileAudioRouter"
    private val appContext: Context = context.applicationContext ?: context
    @JvmField val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @JvmField val statusState = MutableStateFlow("○ Inactive")
    val statusFlow: StateFlow<String> = statusState.asStateFlow()

    /** True while a stream (UDP or HTTP) is up; the receive and playout loops run while it is. */
    @JvmField val activeState = MutableStateFlow(false)
    val streamingState: StateFlow<Boolean> = activeState.asStateFlow()

    @JvmField val muteTvState = MutableStateFlow(authStore.isMuteTvSpeakersOnRouting())
    val muteTvFlow: StateFlow<Boolean> = muteTvState.asStateFlow()

    @JvmField val mixingModeState = MutableStateFlow(
        AudioMixingMode.entries.firstOrNull { it.name == authStore.getAudioMixingMode() } ?: AudioMixingMode.MIX_BOTH
    )

    @JvmField val phoneVolumeState = MutableStateFlow(authStore.getPhoneMediaVolume())
    val phoneVolumeFlow: StateFlow<Int> = phoneVolumeState.asStateFlow()

    private val tvVolumeState = MutableStateFlow(authStore.getTvAudioStreamVolume())
    val tvVolumeFlow: StateFlow<Int> = tvVolumeState.asStateFlow()

    private val lipSyncOffsetState = MutableStateFlow(authStore.getUserLipSyncOffsetMs())
    val lipSyncOffsetFlow: StateFlow<Int> = lipSyncOffsetState.asStateFlow()

    /** Set by AudioFocusListener on a transient focus loss in AUTO_DUCK mode. */
    @Volatile @JvmField var ducked = false

    /** Gain applied by scalePcm: TV-stream volume, lowered while ducked. */
    @Volatile private var gain = 1f

    @JvmField val spatialEffects = SpatialSurroundEngine(appContext, authStore)

    @JvmField val jitterBuffer = PacketCache().apply { offsetMicros = lipSyncOffsetState.value * 1000L }

    /** Headphones switch spatial surround on when it is off. */
    internal val routeMonitor = HeadphoneDetector(appContext, SwitchLambda(4, this))

    @JvmField var socket: DatagramSocket? = null
    @JvmField var clockSync: ClockSyncClient? = null
    @JvmField var audioTrack: AudioTrack? = null
    @JvmField var feederJob: Job? = null
    @JvmField var playoutJob: Job? = null
    @JvmField var httpFallbackJob: Job? = null

    private val focusListener = AudioFocusListener(this)
    private var focusRequest: AudioFocusRequest? = null

    /** Volume keys change the phone's media volume; the slider follows it in percent. */
    private val volumeReceiver = SystemBroadcastReceiver(3, this)
    private var volumeReceiverRegistered = false

    init {
        applyVolume()
    }

    /** Connects to the TV's audio (UDP, else HTTP); errors go to onError, success to onStarted, both on Main. */
    suspend fun startTvAudioStream(onError: ((String) -> Unit)?, onStarted: (() -> Unit)?) {
        withContext(Dispatchers.IO) {
            connectTvAudioJob(this@MobileAudioRouter, onError, onStarted)
            if (activeState.value && muteTvState.value) {
                applyTvSpeakerMute(true)
            }
        }
    }

    /**
     * Tells the TV to stop sending (leaves the UDP group or turns the HTTP route off, restoring the
     * TV speakers if they were muted), then stops everything locally. A failed TV call still stops
     * locally and reports the error.
     */
    suspend fun stopTvAudioStream(onError: ((String) -> Unit)?, onStopped: (() -> Unit)?) {
        val usedUdp = socket != null
        val usedHttp = httpFallbackJob != null
        try {
            withContext(Dispatchers.IO) {
                if (muteTvState.value) {
                    applyTvSpeakerMute(false)
                }
                if (usedUdp) {
                    deviceApi.leaveAudioGroup(authStore.deviceId).getOrThrow()
                }
                if (usedHttp) {
                    deviceApi.setMeshFlags(false, false).getOrThrow()
                }
            }
            withContext(Dispatchers.Main, StopAudioCoroutine(this, onStopped, null) as suspend CoroutineScope.() -> Any?)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            withContext(Dispatchers.Main, StopRouteContinuation(this, onError, e, null) as suspend CoroutineScope.() -> Any?)
        }
    }

    /** Mutes or restores the TV's own speakers; only while routing, otherwise it is applied at the next start. */
    suspend fun applyTvSpeakerMute(mute: Boolean) {
        if (!activeState.value) return
        audioRouteSwitchJob(this, mute)
    }

    /** Stops the loops, closes the socket, the clock sync and the AudioTrack, and releases focus. */
    fun stopAll() {
        feederJob?.cancel()
        feederJob = null
        playoutJob?.cancel()
        playoutJob = null
        httpFallbackJob?.cancel()
        httpFallbackJob = null
        try { socket?.close() } catch (_: Exception) {}
        socket = null
        clockSync?.stop()
        clockSync = null
        val track = audioTrack
        audioTrack = null
        if (track != null) {
            try { track.pause(); track.flush() } catch (_: Exception) {}
            try { track.release() } catch (_: Exception) {}
        }
        jitterBuffer.packets.clear()
        jitterBuffer.baseLocalTime = 0L
        abandonFocus()
        if (volumeReceiverRegistered) {
            volumeReceiverRegistered = false
            try { appContext.unregisterReceiver(volumeReceiver) } catch (_: Exception) {}
        }
        routeMonitor.stop()
        ducked = false
        applyVolume()
    }

    /** 48 kHz s16le stereo, low-latency streaming track; the spatial engine attaches to its session. */
    fun startAudioTrack() {
        audioTrack?.let { old ->
            try { old.release() } catch (_: Exception) {}
        }
        val minBuffer = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
        val builder = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setSampleRate(48000)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .build()
            )
            .setTransferMode(AudioTrack.MODE_STREAM)
            // At least 40 ms of audio (48000 Hz x 4 bytes x 0.04 s).
            .setBufferSizeInBytes(maxOf(minBuffer * 2, 7680))
        val track = AudioFocusHelper.withPerformanceMode(builder).build()
        track.play()
        audioTrack = track
        spatialEffects.attachVirtualizer(track.audioSessionId)
        applyVolume()
    }

    /** Follows the phone's volume keys and takes audio focus as the mixing mode asks. */
    fun startMonitoring() {
        if (!volumeReceiverRegistered) {
            try {
                ContextCompat.registerReceiver(
                    appContext, volumeReceiver, IntentFilter("android.media.VOLUME_CHANGED_ACTION"),
                    ContextCompat.RECEIVER_NOT_EXPORTED,
                )
                volumeReceiverRegistered = true
            } catch (e: Exception) {
                Log.w(logTag, "Could not register the volume receiver: " + e.message)
            }
        }
        requestFocus()
    }

    private fun requestFocus() {
        abandonFocus()
        // MIX_BOTH plays alongside other apps and takes no focus.
        if (mixingModeState.value == AudioMixingMode.MIX_BOTH) return
        val request = AudioFocusHelper.newFocusRequestBuilder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build()
            )
            .setOnAudioFocusChangeListener(focusListener)
            .build()
        focusRequest = request
        AudioFocusHelper.requestAudioFocus(audioManager, request)
    }

    private fun abandonFocus() {
        val request = focusRequest ?: return
        focusRequest = null
        try { audioManager.abandonAudioFocusRequest(request) } catch (_: Exception) {}
    }

    /** Recomputes the PCM gain from the TV-stream volume; ducking lowers it to a fifth. */
    fun applyVolume() {
        val volume = tvVolumeState.value / 100f
        gain = if (ducked) volume * 0.2f else volume
    }

    /** Scales the first len bytes of s16le PCM by the current gain, clamped to 16 bits. */
    fun scalePcm(len: Int, buf: ByteArray) {
        val g = gain
        if (g == 1f) return
        var i = 0
        val end = minOf(len, buf.size) - 1
        while (i < end) {
            val sample = (buf[i].toInt() and 0xff) or (buf[i + 1].toInt() shl 8)
            val scaled = (sample * g).toInt().coerceIn(-32768, 32767)
            buf[i] = (scaled and 0xff).toByte()
            buf[i + 1] = (scaled shr 8).toByte()
            i += 2
        }
    }

    /** Lip-sync offset in ms (-100..300): a packet plays that much later than its TV timestamp. */
    fun setLipSyncOffset(offsetMs: Int) {
        lipSyncOffsetState.value = offsetMs
        authStore.setUserLipSyncOffsetMs(offsetMs)
        jitterBuffer.offsetMicros = offsetMs * 1000L
    }

    /** TV-stream volume in percent, 0..150. */
    fun setTvVolume(volume: Int) {
        val v = volume.coerceIn(0, 150)
        tvVolumeState.value = v
        authStore.setTvAudioStreamVolume(v)
        applyVolume()
    }

    /** Phone media volume in percent, 0..100, set on the system's music stream. */
    fun setPhoneVolume(volume: Int) {
        val v = volume.coerceIn(0, 100)
        phoneVolumeState.value = v
        authStore.setPhoneMediaVolume(v)
        try {
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (v * max + 50) / 100, 0)
        } catch (e: Exception) {
            Log.w(logTag, "Could not set the phone volume: " + e.message)
        }
    }

    fun setMixingMode(mode: AudioMixingMode) {
        mixingModeState.value = mode
        authStore.setAudioMixingMode(mode.name)
        ducked = false
        applyVolume()
        if (activeState.value) {
            requestFocus()
        }
    }
}
