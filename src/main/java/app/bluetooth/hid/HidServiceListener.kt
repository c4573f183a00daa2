/*
 * Binds the HID device profile proxy to the controller and starts app registration when the
 * service connects. On disconnect it clears the proxy, the registration flag and the retry job,
 * then publishes DISCONNECTED.
 */
package app.bluetooth.hid

import android.annotation.SuppressLint
import android.bluetooth.BluetoothHidDevice
import android.bluetooth.BluetoothProfile
import android.util.Log

internal class HidServiceListener(private val controller: BluetoothHidRemote) :
    BluetoothProfile.ServiceListener {
    @SuppressLint("MissingPermission")
    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
        // proxyBinding is cleared before the profile check, so a callback for any profile ends the
        // binding phase.
        controller.proxyBinding = false
        if (profile != BluetoothProfile.HID_DEVICE) return
        Log.i("BluetoothHidRemote", "Bluetooth HID_DEVICE profile service connected")
        // A proxy of another type leaves hidDevice null, and registerApp is still called.
        controller.hidDevice = proxy as? BluetoothHidDevice
        controller.registerRetries = 0
        controller.registerApp()
    }

    override fun onServiceDisconnected(profile: Int) {
        controller.proxyBinding = false
        if (profile != BluetoothProfile.HID_DEVICE) return
        Log.i("BluetoothHidRemote", "Bluetooth HID_DEVICE profile service disconnected")
        controller.hidDevice = null
        controller.appRegistered = false
        controller.registerRetryJob?.cancel()
        controller.stateManager.setState(ConnectionState.DISCONNECTED, null)
        controller.cancelMonitor()
    }
}
