/*
 * Waits registerRetries × 600 ms, for example 1800 ms when it is 3 and no wait at 0. It then calls
 * registerApp again only if the app is still unregistered and a proxy is bound.
 */
package app.bluetooth.hid

import android.util.Log
import kotlinx.coroutines.delay

internal suspend fun retryRegisterAppJob(controller: BluetoothHidRemote) {
    val delayMs = controller.registerRetries * 600L
    delay(delayMs)
    if (!controller.appRegistered && controller.hidDevice != null) {
        Log.i("BluetoothHidRemote", "Retrying registerApp (attempt ${controller.registerRetries})...")
        controller.registerApp()
    }
}
