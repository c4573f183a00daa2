/*
 * Types text on the connected host one character at a time: each mapped character is sent as a
 * press report, then an all-zero report, with delayMs after each. Typing stops when the scope is
 * cancelled or the OS link drops, and characters with no mapping are skipped.
 */
package app.bluetooth.hid

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.typeText(
    controller: BluetoothHidRemote,
    text: String,
    delayMs: Long
) {
    // Returns without typing if no device is connected or no proxy is bound.
    val device = controller.stateManager.connectedDevice ?: return
    val hid = controller.hidDevice ?: return

    for (char in text) {
        if (!isActive || !controller.stateManager.isOsConnected()) break
        val keyCode = CharKeyMap.lookup(char) ?: continue

        try {
            // The eight-byte report holds the modifier, a zero byte, the single key code and five
            // zeros.
            HidReportSender.sendKeyStroke(
                hid, device, byteArrayOf(
                    keyCode.modifier,
                    0x00,
                    keyCode.keyCode,
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                    0x00
                )
            )
            delay(delayMs)
        } catch (e: CancellationException) {
            // On cancellation an all-zero report is attempted before rethrowing, so the host is
            // not left holding the key.
            runCatching { HidReportSender.sendKeyStroke(hid, device, ByteArray(8)) }
            throw e
        } catch (e: Exception) {
            Log.w("BluetoothHidRemote", "Error typing char '$char': ${e.message}")
            // A failed press skips both the release and the pause, and typing moves on to the next
            // character.
            continue
        }

        try {
            HidReportSender.sendKeyStroke(hid, device, ByteArray(8))
            // Cancellation during this delay is caught here as an Exception, and the isActive
            // check at the top of the loop then ends typing.
            delay(delayMs)
        } catch (e: Exception) {
            Log.w("BluetoothHidRemote", "Error typing char '$char': ${e.message}")
            continue
        }
    }
}
