package app.remote.ui

import com.selmelin.remote.MainActivity

/** Asks the TV to recenter its cursor */
internal suspend fun recenterCursor(activity: MainActivity) {
    // Any exception, whether from reading the client or from sending, is ignored.
    try {
        val client = activity.remoteApp.apiClient
        client.sendRemoteAction("RECENTER_CURSOR", null)
    } catch (_: Exception) { /* best-effort */ }
}
