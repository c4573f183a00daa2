/*
 * Sends the controller's mouse-up after delayMs unless cancelled first.
 */
package app.bluetooth.hid

import kotlinx.coroutines.delay

internal suspend fun delayedCleanup(delayMs: Long, controller: BluetoothHidRemote) {
    delay(delayMs)
    controller.sendMouseUp()
}
