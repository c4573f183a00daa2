/*
 * Pairs with the server from the license dialog, then hides the progress bar and re-enables the
 * request button. On success it saves the code as the license key, marks pro (plus supporter with
 * tier supporter_yearly), notifies the TV, shows the returned info, closes the dialog and reloads
 * server status. On failure it shows the error message in the dialog's error text.
 */
package app.remote.ui

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog as Dialog2
import app.compat.Logger
import com.selmelin.remote.MainActivity

/** Activate license (called as suspend lambda) */
internal suspend fun activateLicenseDialog(
    deviceId: Int,
    isSupporter: Boolean,
    activity: MainActivity,
    licKey: String,
    code: String,
    progress: ProgressBar,
    reqBtn: Button,
    hideProgress: Dialog2,
    errorText: TextView
) {
    val tier = if (isSupporter) "supporter_yearly" else "lifetime"
    val client = activity.remoteApp.apiClient
    val result = with(client) {
        pairWithServer(deviceId, licKey, code, tier)
    }
    // These run before the result is checked, so the button works again after both success and
    // failure.
    progress.visibility = View.GONE
    reqBtn.isEnabled = true
    result.onSuccess { info ->
        with(activity.remoteApp.authStore) {
            savedLicenseKey = code
            proActive = true
        }
        if (isSupporter) {
            activity.remoteApp.authStore.supporterActive = true
            activity.remoteApp.authStore.licenseTier = "supporter_yearly"
        }
        activity.sendRemoteKey("ACTIVATE_LICENSE", mapOf(
            "license_key" to code,
            "tier" to tier,
            "isSupporter" to isSupporter
        ))
        Logger.show("🎉 ", info, activity, 1)
        hideProgress.dismiss()
        // The reloaded status overwrites the flags set just above whenever it loads.
        activity.remoteApp.apiClient.loadServerInfo().onSuccess { status ->
            activity.tvStatus = status
            activity.remoteApp.authStore.proActive = status.isPro
            activity.remoteApp.authStore.supporterActive = status.isSupporter
            activity.remoteApp.authStore.licenseTier = status.tier
            MainActivity.applyStatus(activity, status)
        }
    }
    result.onFailure { err ->
        val msg = err.message ?: "License activation failed"
        errorText.text = msg
        errorText.visibility = View.VISIBLE
    }
}
