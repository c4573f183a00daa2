/*
 * Waits 400 ms, loads server info through the app's API client and, on success, stores the
 * TvStatus on the activity and refreshes its playback controls.
 */
package app.remote.ui

import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.TvStatus
import kotlinx.coroutines.delay

class TvStatusLoader(private val activity: MainActivity) {
    suspend fun load() {
        delay(400)
        val result = activity.remoteApp.apiClient.loadServerInfo()
        if (result.isSuccess) {
            val status = result.getOrNull() as TvStatus
            activity.tvStatus = status
            activity.updatePlaybackUi(status.playback, status.isAudioMuted)
        }
    }
}
