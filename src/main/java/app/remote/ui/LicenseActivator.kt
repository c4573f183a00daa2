package app.remote.ui

import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.TvStatus

suspend fun MainActivity.activateLicense(licenseKey: String, email: String, tier: Int) {
    val wasSupporter = licenseKey.equals("supporter", ignoreCase = true) || remoteApp.settings.isSupporterActive()
    val tierId = if (wasSupporter) "supporter_yearly" else "lifetime"

    val api = remoteApp.api
    api.pairWithServer(tier, email, licenseKey, tierId).onSuccess {
        remoteApp.settings.setSavedLicenseKey(licenseKey)
        if (wasSupporter) {
            remoteApp.settings.setSupporterActive(true)
            remoteApp.settings.setLicenseTier("supporter_yearly")
        }
        sendRemoteKey("ACTIVATE_LICENSE", mapOf(
            "license_key" to licenseKey,
            "tier" to tierId,
            "isSupporter" to wasSupporter
        ))
        // Refresh the status so the stored tier matches the server
        api.loadServerInfo().onSuccess { status: TvStatus ->
            tvStatus = status
            remoteApp.settings.setProActive(status.isPro)
            remoteApp.settings.setSupporterActive(status.isSupporter)
            remoteApp.settings.setLicenseTier(status.tier)
            applyStatus(status)
        }
    }
}
