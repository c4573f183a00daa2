/*
 * Pulls raw PCM from the paired TV's HTTP stream endpoint and plays it. The loop reconnects every
 * 1.5 seconds for as long as the coroutine is active and activeState is true. Each response body
 * is read into a 2048-byte buffer and trimmed to whole 4-byte frames. Each chunk is then scaled,
 * run through spatial effects and written to the audio track, blocking. A 403 response turns
 * routing off for good, while other status codes and exceptions only lead to a retry.
 */
package app.audio

import android.media.AudioTrack
import app.utils.MediaHubUtils
import java.io.InputStream
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.httpAudioStreamJob(service: MobileAudioRouter) {
    // With no paired IP the job ends at once, without touching the status.
    val ip = service.authStore.pairedTvIp ?: return
    val port = service.authStore.pairedTvPort
    val url = MediaHubUtils.buildServerUrl(ip, port, "/api/audio/stream")
    val activeState = service.activeState
    val statusState = service.statusState

    while (isActive && activeState.value) {
        var connection: HttpURLConnection? = null
        var inputStream: InputStream? = null

        try {
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 4000
            conn.readTimeout = 6000
            conn.requestMethod = "GET"
            conn.setRequestProperty("Connection", "close")
            service.authStore.authToken?.let {
                conn.setRequestProperty("Authorization", "Bearer $it")
            }
            connection = conn

            if (conn.responseCode == 200) {
                statusState.value = "● Live Audio Connected (HTTP)"
                val stream = conn.inputStream
                inputStream = stream
                
                var buffer = ByteArray(2048)
                var position = 0
                
                while (isActive && activeState.value) {
                    // Each read fills the free space after any leftover partial frame kept at the
                    // front of the buffer.
                    val reading = stream.read(buffer, position, buffer.size - position)
                    if (reading == -1) break
                    position += reading
                    // Only hand whole 4-byte frames on; keep the remainder for the next read
                    val aligned = position - (position % 4)
                    
                    // For example, position 2047 gives aligned 2044; 2044 bytes are played and the
                    // remaining 3 move to the front, so the next read starts at offset 3.
                    if (aligned > 0) {
                        // Playback works on a copy, so the scaling and effects never touch the
                        // leftover bytes still held in the buffer.
                        val chunk = buffer.copyOf(aligned)
                        service.scalePcm(aligned, chunk)
                        service.spatialEffects.processPcm(chunk)
                        service.audioTrack?.write(chunk, 0, aligned, AudioTrack.WRITE_BLOCKING)
                        
                        val remaining = position - aligned
                        if (remaining > 0) {
                            System.arraycopy(buffer, aligned, buffer, 0, remaining)
                        }
                        position = remaining
                    }
                }
            } else if (conn.responseCode == 403) {
                statusState.value = "Supporter Tier required"
                // Clearing activeState ends this loop and also signals that routing is off;
                // connection is nulled so the finally block does not disconnect a second time.
                activeState.value = false
                connection = null
                conn.disconnect()
                return
            } else {
                statusState.value = "○ Stream Disconnected"
            }
        } catch (e: Exception) {
            // The status is changed only if streaming is still wanted, so a deliberate stop does
            // not show "Reconnecting".
            if (isActive && activeState.value) {
                statusState.value = "○ Reconnecting audio..."
            }
        } finally {
            inputStream?.let {
                try { it.close() } catch (_: Exception) {}
            }
            connection?.let {
                try { it.disconnect() } catch (_: Exception) {}
            }
        }

        if (isActive && activeState.value) {
            // The pause before reconnecting is skipped when stopping, so cancellation or
            // deactivation ends the job at once.
            delay(1500)
        }
    }
}
