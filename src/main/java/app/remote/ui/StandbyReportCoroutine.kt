/*
 * Reads the standby and radar settings from the API client and writes them into the two switches
 * and the lifetime blocked-count label. The two public wrappers expose this sync, and the standby
 * toggle request, to other callers.
 */
package app.remote.ui

import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.tv.remote.toggleStandbyReport
import com.selmelin.remote.MainActivity
import com.selmelin.remote.R
import com.selmelin.remote.RemoteApp
import java.text.NumberFormat

internal suspend fun MainActivity.reportStandby(standbySwitch: SwitchCompat?, radarSwitch: SwitchCompat?) {
    // Any exception thrown by the request ends the function early, with no change to the UI.
    val result = try {
        val app = application as? RemoteApp ?: RemoteApp.application
        app.apiClient.resetPairing()
    } catch (e: Exception) {
        return
    }
    try {
        result.onSuccess { response ->
            if (standbySwitch != null) {
                // The listener is detached before isChecked is set, so the programmatic change
                // does not call it. setupSwitchListener then attaches the switch's listener again.
                standbySwitch.setOnCheckedChangeListener(null)
                standbySwitch.isChecked = response.isEnabled
                setupSwitchListener(standbySwitch)
            }
            // A null switch is skipped, so either switch can be synced on its own.
            if (radarSwitch != null) {
                radarSwitch.setOnCheckedChangeListener(null)
                radarSwitch.isChecked = response.isDisplayOnRadarEnabled
                setupCyberCursorSwitch(radarSwitch)
            }
            val lifetime = response.lifetimeBlockedCount
            // A count of zero or less leaves the label as it was.
            if (lifetime > 0L) {
                // Grouping follows the default locale; for example, 1234567 becomes "1,234,567" in
                // a US locale.
                val formatted = NumberFormat.getIntegerInstance().format(lifetime)
                findViewById<TextView>(R.id.tvLifetimeBlockedCount)?.text = "\ud83d\udee1\ufe0f $formatted tracking & mic pings blocked lifetime"
            }
        }
    } catch (e: Exception) {
        // Failures are ignored; the switches keep their current state
    }
}

/** [reportStandby] for MainActivity's start: the radar switches and the lifetime count from the TV. */
suspend fun syncRadarSwitches(activity: MainActivity, standbySwitch: SwitchCompat?, radarSwitch: SwitchCompat?) =
    activity.reportStandby(standbySwitch, radarSwitch)

/** The standby radar switch's request (POST /api/standby-report/toggle); the TV answers its new state. */
suspend fun sendStandbyRadar(client: app.tv.remote.TvApiClient, enabled: Boolean): Result<Boolean> =
    client.toggleStandbyReport(enabled)
