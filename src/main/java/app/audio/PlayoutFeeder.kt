package app.audio

import android.media.AudioTrack
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Playout loop of the UDP stream: takes each packet from the jitter buffer when it is due in TV
 * time (phone monotonic clock plus the clock-sync offset; 0 before the first sync, which lets the
 * buffer estimate TV time itself), scales it, runs the spatial effects and writes it to the track.
 */
internal suspend fun playoutFeeder(service: MobileAudioRouter, clockSync: ClockSyncClient) {
    val buffer = service.jitterBuffer
    while (currentCoroutineContext().isActive && service.activeState.value) {
        val tvNowUs = if (clockSync.synced) System.nanoTime() / 1000L + clockSync.offsetMicros else 0L
        val pcm = buffer.takePacket(tvNowUs)
        if (pcm == null) {
            delay(2L)
            continue
        }
        service.scalePcm(pcm.size, pcm)
        service.spatialEffects.processPcm(pcm)
        service.audioTrack?.write(pcm, 0, pcm.size, AudioTrack.WRITE_BLOCKING)
    }
}
