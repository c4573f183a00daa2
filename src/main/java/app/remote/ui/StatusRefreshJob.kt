package app.remote.ui

import com.selmelin.remote.MainActivity
import kotlinx.coroutines.delay

/** Refreshes the playback controls from the TV status after a short delay */
internal suspend fun clickAction(activity: MainActivity) {
    // Waits 350 ms before reading status. A failed status load leaves the playback UI unchanged.
    delay(350L)
    val client = activity.remoteApp.apiClient
    client.loadServerInfo().onSuccess { status ->
        activity.tvStatus = status
        activity.updatePlaybackUi(status.playback, status.isAudioMuted)
    }
}
