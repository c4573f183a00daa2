/*
 * After waiting 12 ms, maps a key name to a consumer key code and sends it through the activity's
 * Bluetooth HID manager, but only while that manager reports a connection.
 */
package app.remote.ui

import com.selmelin.remote.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Sends a named remote key to the TV over the Bluetooth HID connection after a short delay.
 */
class KeyPressCoroutine(
    val activity: MainActivity,
    val keyName: String,
    val pressDuration: Long
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(12L)
        val bluetoothHidManager = activity.bluetoothManager
        if (bluetoothHidManager.isConnected()) {
            // Directional and select keys use the caller's pressDuration, while HOME and BACK
            // always use 25 ms. Any other name sends nothing.
            when (keyName) {
                "DPAD_UP" -> bluetoothHidManager.sendConsumerKey(66, pressDuration)
                "DPAD_DOWN" -> bluetoothHidManager.sendConsumerKey(67, pressDuration)
                "DPAD_LEFT" -> bluetoothHidManager.sendConsumerKey(68, pressDuration)
                "DPAD_RIGHT" -> bluetoothHidManager.sendConsumerKey(69, pressDuration)
                "DPAD_CENTER", "OK" -> bluetoothHidManager.sendConsumerKey(65, pressDuration)
                "HOME" -> bluetoothHidManager.sendConsumerKey(547, 25L)
                "BACK" -> bluetoothHidManager.sendConsumerKey(548, 25L)
            }
        }
    }
}
