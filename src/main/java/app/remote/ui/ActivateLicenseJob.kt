/*
 * Pairs with the server using the license key and a tier picked from isSupporter. On success it
 * marks the auth store as pro, tells the TV through an ACTIVATE_LICENSE remote key, and reloads
 * server status. On failure it reopens the purchase dialog with the given title and body.
 */
package app.remote.ui

import com.selmelin.remote.MainActivity

private suspend fun activateLicense(licenseKey: String, isSupporter: Boolean, activity: MainActivity, purchaseTitle: String, licenseCopyText: String, deviceId: Int, purchaseBody: String) {
    val tier = if (isSupporter) "supporter_yearly" else "lifetime"
    val client = activity.remoteApp.apiClient
    val result = with(client) {
        pairWithServer(deviceId, licenseCopyText, licenseKey, tier)
    }
    if (result.isSuccess) {
        activity.remoteApp.authStore.proActive = true
        if (isSupporter) {
            activity.remoteApp.authStore.supporterActive = true
            activity.remoteApp.authStore.licenseTier = tier
        }
        activity.sendRemoteKey("ACTIVATE_LICENSE", mapOf(
            "license_key" to licenseKey,
            "tier" to tier,
            "isSupporter" to isSupporter
        ))
        // The status loads after the local flags are set, so its isPro, isSupporter and tier
        // overwrite them. If the load fails, the values set just above stay.
        activity.remoteApp.apiClient.loadServerInfo().onSuccess { status ->
            activity.tvStatus = status
            activity.remoteApp.authStore.proActive = status.isPro
            activity.remoteApp.authStore.supporterActive = status.isSupporter
            activity.remoteApp.authStore.licenseTier = status.tier
            MainActivity.applyStatus(activity, status)
        }
    }
    if (result.exceptionOrNull() != null) {
        activity.showPurchaseDialog(purchaseTitle, purchaseBody)
    }
}
