/*
 * Builds the app-wide objects once per process: the auth store, a TV API client over it, and a
 * Bluetooth manager that runs in appScope. Bluetooth starts only when it is available, and only
 * after the HID remote gets the stored paired TV address as its preferred address. onTerminate
 * tears the HID remote down step by step. The companion holds the instance for code that has no
 * Context.
 */
package com.selmelin.remote

import android.app.Application
import android.bluetooth.BluetoothProfile
import android.util.Log
import app.bluetooth.hid.BluetoothManager
import com.selmelin.remote.storage.AuthStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import app.tv.remote.TvApiClient

class RemoteApp : Application() {
    lateinit var authStore: AuthStore
    lateinit var apiClient: TvApiClient
    lateinit var bluetoothManager: BluetoothManager
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the rest, and work starts on
     * the main thread.
     */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate() {
        super.onCreate()
        application = this
        authStore = AuthStore(this)
        // Created after authStore because the client is built over it.
        apiClient = TvApiClient(authStore)
        bluetoothManager = BluetoothManager(this, appScope)
        if (bluetoothManager.isAvailable()) {
            val manager = bluetoothManager
            val pairedTvBluetoothAddress = authStore.pairedTvBluetoothAddress
            val hidRemote = manager.hidRemote
            if (hidRemote != null) {
                // Set before start() is called. Nothing is set when there is no HID remote.
                hidRemote.preferredAddress = pairedTvBluetoothAddress
            }
            bluetoothManager.start()
        }
    }

    /**
     * Android calls onTerminate only in emulated processes, never on production devices, so this
     * cleanup does not run there.
     */
    override fun onTerminate() {
        super.onTerminate()
        if (::bluetoothManager.isInitialized) {
            val hidRemote = bluetoothManager.hidRemote
            if (hidRemote != null) {
                // Unregistered only when the flag says the receiver is registered, because
                // unregistering an unknown receiver throws. The flag is cleared only when
                // unregistering succeeds.
                if (hidRemote.receiverRegistered) {
                    try {
                        hidRemote.context.unregisterReceiver(hidRemote.bluetoothReceiver)
                        hidRemote.receiverRegistered = false
                    } catch (e: Exception) {
                        Log.w("BluetoothHidRemote", "Could not unregister bluetooth receiver: " + e.message)
                    }
                }
                hidRemote.active = false
                hidRemote.connectJob?.cancel()
                hidRemote.connectJob = null
                hidRemote.disconnect()
                hidRemote.hostDevice = null
                hidRemote.resetState()
                hidRemote.heartbeatJob?.cancel()
                hidRemote.scanJob?.cancel()
                val hidDevice = hidRemote.hidDevice
                if (hidDevice != null) {
                    try {
                        // unregisterApp is called only for a registered app. The profile proxy is
                        // closed either way.
                        if (hidRemote.appRegistered) {
                            hidDevice.unregisterApp()
                        }
                        hidRemote.adapter.closeProfileProxy(BluetoothProfile.HID_DEVICE, hidRemote.hidDevice)
                    } catch (e: Exception) {
                        Log.w("BluetoothHidRemote", "Error closing HID profile proxy: " + e.message)
                    }
                }
                // Cleared even when closing the proxy threw.
                hidRemote.hidDevice = null
            }
        }
    }

    companion object {
        lateinit var application: RemoteApp
    }
}
