/*
 * Sends a seek to the given target and value. Only if that succeeds does it reload server info,
 * store its pro, supporter and tier flags in the auth store and apply it to the screen.
 */
package app.remote.ui

import com.selmelin.remote.MainActivity

suspend fun refreshTvStatus(activity: MainActivity, target: String, value: Int) {
    val seekResult = activity.remoteApp.apiClient.sendSeekTo(target, value)
    if (seekResult.isFailure) {
        return
    }
    activity.remoteApp.apiClient.loadServerInfo().onSuccess { status ->
        activity.tvStatus = status
        activity.remoteApp.authStore.setProActive(status.isPro)
        activity.remoteApp.authStore.setSupporterActive(status.isSupporter)
        activity.remoteApp.authStore.setLicenseTier(status.tier)
        activity.applyStatus(status)
    }
}
