/*
 * Connects wireless ADB to the given host on port 5555 through the activity's repository, then
 * reflects the outcome in the UI. The progress bar is hidden and the ADB status views are
 * refreshed whatever the result. On success it shows a toast and loads the build list with the
 * passed-in widgets, devices and selection holder. On failure it shows a long toast whose wording
 * depends on the error and on whether the app runs in an emulator.
 */
package app.remote.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.adb.TvProcessItem
import app.utils.MediaHubUtils
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Implements the suspend (CoroutineScope) -> Unit function type, so an instance can be passed
 * directly as a coroutine block, for example to launch.
 */
class ConnectAdb(
    private val activity: MainActivity,
    private val host: String,
    private val progressBar: ProgressBar,
    private val adbSwitch: SwitchCompat,
    private val statusText: TextView,
    private val addressText: TextView,
    private val deviceList: RecyclerView,
    private val summaryText: TextView,
    private val devices: List<TvProcessItem>,
    private val selectedRef: Ref.ObjectRef<*>,
    private val portInput: EditText,
    private val connectButton: Button,
    private val disconnectButton: Button,
    private val errorText: TextView,
    private val spinner: ProgressBar,
    private val detailText: TextView,
    private val busyBar: ProgressBar,
    private val footerText: TextView
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // 5555 is the standard wireless ADB port
        val result = activity.getRepository().execute(5555, host)
        // These two steps run before the result is checked, so success and failure both leave the
        // status views current.
        progressBar.visibility = View.GONE
        MainActivity.Companion.updateAdbStatus(activity, adbSwitch, statusText, addressText, deviceList, summaryText)
        if (result.isSuccess) {
            Toast.makeText(activity, "ADB Connected to TV!", Toast.LENGTH_SHORT).show()
            MainActivity.Companion.loadBuildList(connectButton, disconnectButton, portInput, progressBar, spinner, busyBar, summaryText, errorText, detailText, footerText, deviceList, activity, devices, selectedRef)
        }
        result.exceptionOrNull()?.let { error ->
            val raw = error.message ?: ""
            // "refused" in the message, or any failure on an emulator, gives the Network Debugging
            // hint. Otherwise the raw message is shown. For example, "timeout" on a physical
            // device gives "ADB connection failed: timeout". A null message gives the prefix
            // followed by nothing.
            val still = if (!raw.contains("refused", ignoreCase = true)) {
                if (!MediaHubUtils.isEmulator()) {
                    "ADB connection failed: $raw"
                } else {
                    "Wireless ADB requires Network Debugging ON in Developer Options (supported on physical TVs). TV Engine will continue managing processes."
                }
            } else {
                "Wireless ADB requires Network Debugging ON in Developer Options (supported on physical TVs). TV Engine will continue managing processes."
            }
            Toast.makeText(activity, still, Toast.LENGTH_LONG).show()
        }
    }
}
