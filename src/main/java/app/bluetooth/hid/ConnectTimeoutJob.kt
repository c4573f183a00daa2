/*
 * Waits 15 seconds after a connect attempt. If the controller still reports CONNECTING with no
 * OS-level link, it checks whether the device is verified or still being connected by the profile.
 * Only when neither holds does it publish DISCONNECTED, and cancelling it during the wait leaves
 * the state untouched.
 */
package app.bluetooth.hid

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.util.Log
import kotlinx.coroutines.delay

@SuppressLint("MissingPermission")
internal suspend fun connectTimeoutCheck(controller: BluetoothHidRemote, device: BluetoothDevice) {
    delay(15000L)
    // Both conditions are read again after the delay, so a callback that moved the state elsewhere
    // in the meantime turns this check into a no-op.
    if (controller.stateManager.state == ConnectionState.CONNECTING && !controller.stateManager.isOsConnected()) {
        if (controller.verifyConnectedDevice()) {
            Log.i("BluetoothHidRemote", "Connect timeout check: OS verified device is connected!")
            return
        }

        // Check if the OS is actively trying to connect to this device
        var isActiveConnect = false
        try {
            // A null proxy or an exception from this query leaves isActiveConnect false, which
            // falls through to the timeout.
            val connectingDevices = controller.hidDevice?.getDevicesMatchingConnectionStates(
                intArrayOf(BluetoothProfile.STATE_CONNECTING)
            )
            if (!connectingDevices.isNullOrEmpty()) {
                if (connectingDevices.any { it.address.equals(device.address, ignoreCase = true) }) {
                    isActiveConnect = true
                }
            }
        } catch (ignored: Exception) {}

        if (isActiveConnect) {
            Log.i("BluetoothHidRemote", "Connect timeout check: OS is still actively connecting to ${device.address}, preserving state")
            return
        }

        Log.w(
            "BluetoothHidRemote",
            "Bluetooth connection attempt to ${device.address} timed out after 15s"
        )
        controller.stateManager.setState(ConnectionState.DISCONNECTED, null)
    }
}
