/*
 * Responds to the ADB switch. Turning it on connects to the TV IP stored in authStore unless a
 * connection already exists, and turning it off disconnects only if connected, then refreshes the
 * status and list views. The connection itself runs as a ConnectAdb block in the activity's
 * lifecycle scope, and that block receives the same set of views so it can update them when it
 * finishes. The many view fields are held only to be forwarded to ConnectAdb, updateAdbStatus and
 * loadBuildList.
 */
package app.remote.ui

import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.adb.TvProcessItem
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Connects to the paired TV when the switch is turned on and disconnects when it is turned off.
 */
class TvToggleListener(
    val activity: MainActivity,
    val adbSwitch: SwitchCompat,
    val debugTab: ProgressBar,
    val deviceNameText: TextView,
    val bluetoothStatusDropdownArrow: TextView,
    val devicesAdapter: RecyclerView,
    val intent: TextView,
    val processList: ArrayList<TvProcessItem>,
    val processesAdapter: Ref.ObjectRef<*>,
    val prefVolume: EditText,
    val volume: Button,
    val volumeDisplayText: Button,
    val volumeKeysCheckbox: TextView,
    val prefFullscreen: ProgressBar,
    val volumeSwipeIcon: TextView,
    val prefHideOrientation: ProgressBar,
    val prefVolumeDrmAudio: TextView
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        MainActivity.performClickFeedback(activity)
        if (isChecked) {
            if (!activity.adbRepository.isConnected()) {
                val pairedTvIp = activity.remoteApp.authStore.pairedTvIp
                // Null, empty and whitespace-only IPs all count as missing.
                if (pairedTvIp.isNullOrBlank()) {
                    Toast.makeText(activity, "TV IP not found. Pair with TV first.", 0).show()
                    // If this listener is attached to adbSwitch, resetting it calls
                    // onCheckedChanged again; with isChecked false and no connection, that pass
                    // only gives click feedback.
                    adbSwitch.isChecked = false
                } else {
                    // 0 is View.VISIBLE, so the progress bar shows while connecting.
                    debugTab.visibility = 0
                    deviceNameText.text = "Connecting..."
                    // Because the block runs in lifecycleScope, the connect is cancelled if the
                    // activity is destroyed.
                    activity.lifecycleScope.launch(
                        block = ConnectAdb(
                            activity, pairedTvIp, debugTab, adbSwitch, deviceNameText, bluetoothStatusDropdownArrow,
                            devicesAdapter, intent, processList, processesAdapter, prefVolume, volume, volumeDisplayText,
                            volumeKeysCheckbox, prefFullscreen, volumeSwipeIcon, prefHideOrientation, prefVolumeDrmAudio
                        )
                    )
                }
            }
        } else if (activity.adbRepository.isConnected()) {
            activity.adbRepository.disconnect()
            MainActivity.updateAdbStatus(activity, adbSwitch, deviceNameText, bluetoothStatusDropdownArrow, devicesAdapter, intent)
            MainActivity.loadBuildList(
                volume, volumeDisplayText, prefVolume, debugTab, prefFullscreen, prefHideOrientation, intent,
                volumeKeysCheckbox, volumeSwipeIcon, prefVolumeDrmAudio, devicesAdapter, activity, processList, processesAdapter
            )
        }
    }
}
