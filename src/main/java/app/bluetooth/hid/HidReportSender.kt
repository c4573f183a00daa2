package app.bluetooth.hid

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHidDevice

/**
 * The report descriptor the app registers, and the sends of its three input reports:
 * keyboard (id 1, 8 bytes: modifiers, reserved, six keys), consumer control (id 2, one 16-bit
 * usage, little-endian) and mouse (id 3, 4 bytes: buttons, dx, dy, wheel).
 */
@SuppressLint("MissingPermission")
object HidReportSender {
    const val KEYBOARD_REPORT_ID = 1
    const val CONSUMER_REPORT_ID = 2
    const val MOUSE_REPORT_ID = 3

    val DESCRIPTOR: ByteArray = intArrayOf(
        // Keyboard
        0x05, 0x01, 0x09, 0x06, 0xA1, 0x01, 0x85, KEYBOARD_REPORT_ID,
        0x05, 0x07, 0x19, 0xE0, 0x29, 0xE7, 0x15, 0x00, 0x25, 0x01, // modifier bits
        0x75, 0x01, 0x95, 0x08, 0x81, 0x02,
        0x75, 0x08, 0x95, 0x01, 0x81, 0x01, // reserved byte
        0x05, 0x08, 0x19, 0x01, 0x29, 0x05, 0x75, 0x01, 0x95, 0x05, 0x91, 0x02, // LEDs (set report)
        0x75, 0x03, 0x95, 0x01, 0x91, 0x01,
        0x05, 0x07, 0x19, 0x00, 0x29, 0x65, 0x15, 0x00, 0x25, 0x65, // six key slots
        0x75, 0x08, 0x95, 0x06, 0x81, 0x00,
        0xC0,
        // Consumer control
        0x05, 0x0C, 0x09, 0x01, 0xA1, 0x01, 0x85, CONSUMER_REPORT_ID,
        0x19, 0x00, 0x2A, 0xFF, 0x03, 0x15, 0x00, 0x26, 0xFF, 0x03,
        0x75, 0x10, 0x95, 0x01, 0x81, 0x00,
        0xC0,
        // Mouse
        0x05, 0x01, 0x09, 0x02, 0xA1, 0x01, 0x85, MOUSE_REPORT_ID, 0x09, 0x01, 0xA1, 0x00,
        0x05, 0x09, 0x19, 0x01, 0x29, 0x03, 0x15, 0x00, 0x25, 0x01, // three buttons
        0x75, 0x01, 0x95, 0x03, 0x81, 0x02,
        0x75, 0x05, 0x95, 0x01, 0x81, 0x01,
        0x05, 0x01, 0x09, 0x30, 0x09, 0x31, 0x09, 0x38, 0x15, 0x81, 0x25, 0x7F, // x, y, wheel
        0x75, 0x08, 0x95, 0x03, 0x81, 0x06,
        0xC0, 0xC0,
    ).map { it.toByte() }.toByteArray()

    fun sendReport(hid: BluetoothHidDevice, device: BluetoothDevice, data: ByteArray): Boolean =
        hid.sendReport(device, MOUSE_REPORT_ID, data)

    fun sendReleaseReport(hid: BluetoothHidDevice, device: BluetoothDevice, data: ByteArray): Boolean =
        hid.sendReport(device, KEYBOARD_REPORT_ID, data)

    fun trySendKey(hid: BluetoothHidDevice, device: BluetoothDevice, data: ByteArray): Boolean =
        try {
            hid.sendReport(device, CONSUMER_REPORT_ID, data)
        } catch (e: Exception) {
            false
        }

    /** Throws when the stack refuses the report, so a caller can skip the matching release. */
    fun sendKeyStroke(hid: BluetoothHidDevice, device: BluetoothDevice, data: ByteArray) {
        check(hid.sendReport(device, KEYBOARD_REPORT_ID, data)) { "keyboard report not sent" }
    }

    fun replyToReport(hid: BluetoothHidDevice, device: BluetoothDevice) {
        hid.reportError(device, BluetoothHidDevice.ERROR_RSP_SUCCESS)
    }
}
