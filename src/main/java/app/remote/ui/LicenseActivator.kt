package app.remote.ui

import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.TvStatus

suspend fun MainActivity.activateLicense(licenseKey: String, email: String, tier: Int) {
    val wasSupporter = licenseKey.equals("supporter", ignoreCase = true) || remoteApp.authStore.isSupporterActive()
    val tierId = if (wasSupporter) "supporter_yearly" else "lifetime"

    val api = remoteApp.apiClient
    api.pairWithServer(tier, email, licenseKey, tierId).onSuccess {
        remoteApp.authStore.setSavedLicenseKey(licenseKey)
        if (wasSupporter) {
            remoteApp.authStore.setSupporterActive(true)
            remoteApp.authStore.setLicenseTier("supporter_yearly")
        }
        sendRemoteKey("ACTIVATE_LICENSE", mapOf(
            "license_key" to licenseKey,
            "tier" to tierId,
            "isSupporter" to wasSupporter
        ))
        // Refresh the status so the stored tier matches the server
        api.loadServerInfo().onSuccess { status: TvStatus ->
            tvStatus = status
            remoteApp.authStore.setProActive(status.isPro)
            remoteApp.authStore.setSupporterActive(status.isSupporter)
            remoteApp.authStore.setLicenseTier(status.tier)
            applyStatus(status)
        }
    }
}
