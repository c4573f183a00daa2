/*
 * Waits 350 ms, then fetches server info; only a successful result is stored on the activity and
 * applied.
 */
package app.remote.ui

import com.selmelin.remote.MainActivity
import kotlinx.coroutines.delay

suspend fun pollTvStatus(activity: MainActivity) {
    delay(350L)
    val result = activity.remoteApp.apiClient.loadServerInfo()
    result.onSuccess { status ->
        activity.tvStatus = status
        MainActivity.applyStatus(activity, status)
    }
}
