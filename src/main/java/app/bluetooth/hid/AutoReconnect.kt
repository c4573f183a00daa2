/*
 * Restores a lost HID connection in two stages. It first waits out any pause still set in
 * remote.pauseUntilMillis. It then makes up to four attempts, spaced 3, 6, 10 and 15 seconds
 * apart, and after that polls every 15 seconds while the scope is active. Around each wait it
 * re-checks the connection and autoConnectEnabled, so it stops as soon as either one changes.
 */
package app.bluetooth.hid

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class AutoReconnect(
    private val remote: BluetoothHidRemote
) {

    suspend fun start(scope: CoroutineScope) {
        reconnect(scope)
        val manager = remote.stateManager
        // This runs when the retries end without a connection, for example because auto-connect
        // was turned off, and it moves the state out of CONNECTING.
        if (!manager.isConnected()) {
            manager.setState(ConnectionState.DISCONNECTED, null)
        }
    }

    private suspend fun reconnect(scope: CoroutineScope) {
        val manager = remote.stateManager
        // This is zero or negative when no pause is pending. For example, a pause ending 5000 ms
        // from now gives a 5000 ms wait.
        val pauseDelay = remote.pauseUntilMillis - System.currentTimeMillis()
        if (pauseDelay > 0) {
            android.util.Log.i("BluetoothHidRemote", "Auto-reconnect waiting for power-off pause: ${pauseDelay}ms")
            delay(pauseDelay)
        }
        
        // Stage 1: fast retries with increasing delays
        val delays = listOf(3000L, 6000L, 10000L, 15000L)
        for (d in delays) {
            if (manager.isConnected() || !remote.autoConnectEnabled) return
            delay(d)
            if (manager.isConnected() || !remote.autoConnectEnabled) return
            
            if (System.currentTimeMillis() >= remote.pauseUntilMillis) {
                android.util.Log.i("BluetoothHidRemote", "Auto-reconnect watchdog attempting reconnect to ${remote.preferredAddress}...")
                // Only the fast stage sets CONNECTING before an attempt; the periodic stage calls
                // autoConnect without changing the state.
                manager.setState(ConnectionState.CONNECTING, null)
                val success = remote.autoConnect(remote.preferredAddress)
                if (success || manager.isConnected()) {
                    android.util.Log.i("BluetoothHidRemote", "Auto-reconnect watchdog restored connection successfully!")
                    // The stage 2 loop condition then sees the connection and exits without
                    // waiting.
                    break
                }
            }
        }
        
        // Stage 2: Periodic slow background check every 15s
        while (scope.isActive && remote.autoConnectEnabled && !manager.isConnected()) {
            delay(15000)
            if (manager.isConnected() || !remote.autoConnectEnabled) return
            
            if (System.currentTimeMillis() >= remote.pauseUntilMillis) {
                android.util.Log.d("BluetoothHidRemote", "Periodic reconnect check for ${remote.preferredAddress}...")
                val success = remote.autoConnect(remote.preferredAddress)
                if (success) {
                    android.util.Log.i("BluetoothHidRemote", "Periodic reconnect restored connection!")
                    return
                }
            }
        }
    }
}
