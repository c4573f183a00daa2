/*
 * Pairs with the server for the chosen tier and sends an ACTIVATE_LICENSE key with the license
 * details. It then reloads server info, stores its pro, supporter and tier flags in the auth store
 * and applies it to the screen. A failed pairing ends the call at once.
 */
package app.remote.ui

import com.selmelin.remote.MainActivity

suspend fun activateLicense(
    isSupporter: Boolean,
    activity: MainActivity,
    account: String,
    licenseKey: String,
    number: Int,
) {
    // For example, true gives "supporter_yearly" and false gives "lifetime"; the same string goes
    // to pairing and to the key payload.
    val tier = if (isSupporter) "supporter_yearly" else "lifetime"
    val activation = activity.remoteApp.apiClient.pairWithServer(number, account, licenseKey, tier)
    if (activation.isFailure) {
        return
    }
    activity.sendRemoteKey(
        "ACTIVATE_LICENSE",
        mapOf("license_key" to licenseKey, "tier" to tier, "isSupporter" to isSupporter),
    )
    activity.remoteApp.apiClient.loadServerInfo().onSuccess { status ->
        activity.tvStatus = status
        activity.remoteApp.authStore.setProActive(status.isPro)
        activity.remoteApp.authStore.setSupporterActive(status.isSupporter)
        activity.remoteApp.authStore.setLicenseTier(status.tier)
        activity.applyStatus(status)
    }
}
