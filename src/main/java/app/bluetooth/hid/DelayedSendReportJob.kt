/*
 * Sends one report with data after delayMs. Exceptions from the send are dropped, and cancellation
 * during the wait ends it before sending.
 */
package app.bluetooth.hid

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHidDevice
import kotlinx.coroutines.delay

internal suspend fun delayedSendReport(
    delayMs: Long,
    hid: BluetoothHidDevice,
    device: BluetoothDevice,
    data: ByteArray
) {
    delay(delayMs)
    try {
        HidReportSender.sendReport(hid, device, data)
    } catch (e: Exception) {
        // ignore
    }
}
