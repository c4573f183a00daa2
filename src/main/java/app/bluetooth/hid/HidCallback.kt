/*
 * Turns HID device profile callbacks into changes on the shared BluetoothHidRemote: registration
 * flag, connection state, connect, reconnect and monitor jobs, and sendFailures. Connection events
 * end with a stateManager update after the job bookkeeping is done. Disconnect and virtual-cable
 * unplug both publish DISCONNECTED and, when autoConnectEnabled, schedule an auto-reconnect.
 * Report requests from the host are answered through HidReportSender.replyToReport whenever a
 * proxy is bound.
 */
package app.bluetooth.hid

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHidDevice
import android.bluetooth.BluetoothProfile
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class HidCallback(private val controller: BluetoothHidRemote) :
    BluetoothHidDevice.Callback() {
    override fun onAppStatusChanged(pluggedDevice: BluetoothDevice?, registered: Boolean) {
        Log.i("BluetoothHidRemote", "onAppStatusChanged: registered=$registered")
        controller.appRegistered = registered
        if (registered) {
            // A successful registration resets the retry count and cancels any pending retry, so a
            // later failure starts its delay from zero again.
            controller.registerRetries = 0
            controller.registerRetryJob?.cancel()
            // The follow-up work runs on the IO dispatcher in the controller's scope, off the
            // thread that delivers this callback.
            controller.scope.launch(Dispatchers.IO) { controller.onAppRegisteredTask() }
        }
    }

    override fun onConnectionStateChanged(device: BluetoothDevice?, state: Int) {
        val deviceName = device?.let { BluetoothManager.deviceName(it) } ?: "Unknown"
        Log.i(
            "BluetoothHidRemote",
            "onConnectionStateChanged: device=$deviceName, state=$state"
        )
        when (state) {
            BluetoothProfile.STATE_CONNECTED -> {
                controller.cancelConnectJob()
                controller.reconnectJob?.cancel()
                controller.reconnectJob = null
                controller.sendFailures = 0
                if (device != null) {
                    // A null device leaves the previous preferredAddress in place.
                    controller.preferredAddress = device.address
                }
                controller.startMonitor()
                // The state is published last, after the connect and reconnect jobs are cancelled
                // and the monitor is started.
                controller.stateManager.setState(ConnectionState.CONNECTED, device)
            }
            BluetoothProfile.STATE_CONNECTING -> {
                controller.stateManager.setState(ConnectionState.CONNECTING, device)
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                controller.cancelConnectJob()
                controller.cancelMonitor()
                controller.sendFailures = 0
                // DISCONNECTED is published before any reconnect is scheduled.
                controller.stateManager.setState(ConnectionState.DISCONNECTED, null)
                if (controller.autoConnectEnabled) {
                    controller.scheduleAutoReconnect()
                }
            }
            BluetoothProfile.STATE_DISCONNECTING -> {
                // Only the monitor stops here, and the state is left unchanged until a
                // DISCONNECTED callback arrives.
                controller.cancelMonitor()
            }
        }
    }

    override fun onGetReport(device: BluetoothDevice, type: Byte, id: Byte, bufferSize: Int) {
        Log.d(
            "BluetoothHidRemote",
            "onGetReport: type=${type.toInt()}, id=${id.toInt()}, bufferSize=$bufferSize"
        )
        // Every get-report request gets the same reply regardless of type, id or bufferSize, and
        // with no proxy bound nothing is sent.
        controller.hidDevice?.let { HidReportSender.replyToReport(it, device) }
    }

    override fun onSetProtocol(device: BluetoothDevice, protocol: Byte) {
        Log.d("BluetoothHidRemote", "onSetProtocol: protocol=${protocol.toInt()}")
        controller.hidDevice?.let { HidReportSender.replyToReport(it, device) }
    }

    override fun onSetReport(device: BluetoothDevice, type: Byte, id: Byte, data: ByteArray) {
        Log.d(
            "BluetoothHidRemote",
            "onSetReport: type=${type.toInt()}, id=${id.toInt()}, data=${data.size} bytes"
        )
        controller.hidDevice?.let { HidReportSender.replyToReport(it, device) }
    }

    override fun onVirtualCableUnplug(device: BluetoothDevice) {
        Log.d(
            "BluetoothHidRemote",
            "onVirtualCableUnplug: device=${BluetoothManager.deviceName(device)}"
        )
        controller.cancelMonitor()
        // An unplug is handled like a disconnect, except that the connect job and sendFailures are
        // left as they are.
        controller.stateManager.setState(ConnectionState.DISCONNECTED, null)
        if (controller.autoConnectEnabled) {
            controller.scheduleAutoReconnect()
        }
    }
}
