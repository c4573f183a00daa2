/*
 * While the state manager reports a connection, checks every 30 seconds whether its connected
 * device is still among the HID profile's OS-level connected devices. It sets DISCONNECTED when
 * the device is missing from that list or no profile is available. If the lookup throws or no
 * device is recorded, it skips that cycle. The loop ends when the scope is inactive or the state
 * is no longer connected.
 */
package app.bluetooth.hid

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PassiveKeepAlive(
    private val remote: BluetoothHidRemote
) {

    suspend fun monitor(scope: CoroutineScope) {
        while (scope.isActive && remote.stateManager.isConnected()) {
            delay(30000)
            val manager = remote.stateManager
            val device = manager.connectedDevice
            
            if (device == null || !manager.isConnected()) {
                continue
            }
            
            try {
                val profile = remote.hidDevice
                if (profile != null) {
                    @Suppress("DEPRECATION")
                    val activeDevices = profile.getDevicesMatchingConnectionStates(intArrayOf(android.bluetooth.BluetoothProfile.STATE_CONNECTED))
                    // Addresses are compared case-insensitively, and a null result from the
                    // profile counts as not live.
                    val isVerifiedLive = activeDevices != null && activeDevices.any { it.address.equals(device.address, ignoreCase = true) }
                    
                    if (isVerifiedLive) {
                        continue
                    }
                }
            } catch (e: Exception) {
                // Lookup failed; check again on the next cycle
                continue
            }

            // No profile or the device is no longer among the OS-level connected devices
            if (manager.isConnected()) {
                android.util.Log.w("BluetoothHidRemote", "Passive keep-alive detected device disconnected at OS level")
                // Once isConnected reports false, the while condition ends the monitor.
                manager.setState(ConnectionState.DISCONNECTED, null)
            }
        }
    }
}
