/*
 * After delayMs, makes up to three attempts to send a two-byte all-zero key report. It stops at
 * the first success and pauses 8 ms after each failure.
 */
package app.bluetooth.hid

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHidDevice
import kotlinx.coroutines.delay

internal suspend fun retrySendKey(
    delayMs: Long,
    hid: BluetoothHidDevice,
    device: BluetoothDevice
) {
    val release = ByteArray(2)
    delay(delayMs)
    for (i in 1..3) {
        if (HidReportSender.trySendKey(hid, device, release)) break
        delay(8)
    }
}
