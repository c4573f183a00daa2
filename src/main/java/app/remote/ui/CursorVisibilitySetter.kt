/*
 * Sends SHOW_CURSOR or HIDE_CURSOR through the API client depending on show, and swallows any
 * exception so the caller never sees a failure.
 */
package app.remote.ui

import com.selmelin.remote.MainActivity

suspend fun CursorVisibilitySetter(activity: MainActivity, show: Boolean) {
    try {
        if (show) {
            activity.remoteApp.apiClient.sendRemoteAction("SHOW_CURSOR", null)
        } else {
            activity.remoteApp.apiClient.sendRemoteAction("HIDE_CURSOR", null)
        }
    } catch (e: Exception) {
        // Failures are ignored
    }
}
