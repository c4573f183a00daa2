package app.remote.ui

import com.selmelin.remote.MainActivity

suspend fun MainActivity.hideCursor() {
    try {
        remoteApp.apiClient.sendRemoteAction("HIDE_CURSOR", null)
    } catch (_: Exception) {
    }
}
