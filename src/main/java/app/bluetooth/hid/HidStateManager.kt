package app.bluetooth.hid

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.os.Handler
import android.os.Looper

/** State of the HID link; each change is told to [listener] on the main thread. */
class HidStateManager(private val remote: BluetoothHidRemote) {
    var state = ConnectionState.DISCONNECTED
        private set
    var connectedDevice: BluetoothDevice? = null
        private set
    var listener: ((ConnectionState, BluetoothDevice?) -> Unit)? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setState(newState: ConnectionState, device: BluetoothDevice?) {
        state = newState
        connectedDevice = device
        listener?.let { mainHandler.post { it(newState, device) } }
    }

    fun isConnected() = state == ConnectionState.CONNECTED

    /** Whether the Bluetooth stack itself still reports the device as connected. */
    @SuppressLint("MissingPermission")
    fun isOsConnected(): Boolean {
        val device = connectedDevice ?: return false
        return try {
            remote.hidDevice?.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED
        } catch (e: SecurityException) {
            false
        }
    }
}
