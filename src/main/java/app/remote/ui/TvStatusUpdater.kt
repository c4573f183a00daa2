/*
 * Waits 400 ms, then fetches server info and, on success, stores it on the activity and refreshes
 * the playback controls with its playback and mute state.
 */
package app.remote.ui

import com.selmelin.remote.MainActivity
import kotlinx.coroutines.delay

class TvStatusUpdater(
    private val activity: MainActivity,
) {
    suspend fun update() {
        delay(400)
        val result = activity.remoteApp.apiClient.loadServerInfo()
        if (result.isSuccess) {
            val status = result.getOrNull()!!
            activity.tvStatus = status
            activity.updatePlaybackUi(status.playback, status.isAudioMuted)
        }
    }
}
