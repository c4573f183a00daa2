package app.bluetooth.hid

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHidDevice
import android.bluetooth.BluetoothHidDeviceAppSdpSettings
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import app.bridge.SystemBroadcastReceiver
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The phone as a Bluetooth HID keyboard, consumer-control remote and mouse for the TV (the host).
 * The profile proxy, registration, connection upkeep and reports run through the jobs beside it.
 */
@SuppressLint("MissingPermission")
class BluetoothHidRemote(val context: Context, val adapter: BluetoothAdapter, val scope: CoroutineScope) {
    @JvmField var hidDevice: BluetoothHidDevice? = null
    val stateManager = HidStateManager(this)
    private val serviceListener = HidServiceListener(this)
    private val callback = HidCallback(this)

    @JvmField var appRegistered = false
    @JvmField var registerRetries = 0
    var registerRetryJob: Job? = null
    var proxyBinding = false

    @JvmField var preferredAddress: String? = null
    var autoConnectEnabled = true
    var pauseUntilMillis = 0L
    var active = false
    var hostDevice: BluetoothDevice? = null

    var reconnectJob: Job? = null
    var connectJob: Job? = null
    var heartbeatJob: Job? = null
    var scanJob: Job? = null

    var sendFailures = 0
    var buttonState: Byte = 0

    var receiverRegistered = false
    val bluetoothReceiver: BroadcastReceiver = SystemBroadcastReceiver(4, this)

    private fun hasConnectPermission() = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
        context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED

    fun start() {
        active = true
        if (!receiverRegistered) {
            val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            ContextCompat.registerReceiver(context, bluetoothReceiver, filter, ContextCompat.RECEIVER_EXPORTED)
            receiverRegistered = true
        }
        initialize()
    }

    /** Binds the HID_DEVICE profile proxy; [HidServiceListener] registers the app once it is bound. */
    fun initialize() {
        if (hidDevice != null || proxyBinding || !hasConnectPermission()) return
        proxyBinding = true
        if (!adapter.getProfileProxy(context, serviceListener, BluetoothProfile.HID_DEVICE)) proxyBinding = false
    }

    fun registerApp() {
        val hid = hidDevice ?: return
        if (appRegistered || !hasConnectPermission()) return
        val name = context.applicationInfo.loadLabel(context.packageManager).toString()
        val sdp = BluetoothHidDeviceAppSdpSettings(name, name, name, BluetoothHidDevice.SUBCLASS1_COMBO, HidReportSender.DESCRIPTOR)
        val ok = try {
            hid.registerApp(sdp, null, null, ContextCompat.getMainExecutor(context), callback)
        } catch (e: Exception) {
            Log.w(TAG, "registerApp failed: ${e.message}")
            false
        }
        if (!ok && registerRetries < MAX_REGISTER_RETRIES) {
            registerRetries++
            registerRetryJob?.cancel()
            registerRetryJob = scope.launch { retryRegisterAppJob(this@BluetoothHidRemote) }
        }
    }

    fun onAppRegisteredTask() {
        if (stateManager.isConnected() || verifyConnectedDevice() || !autoConnectEnabled) return
        autoConnect(preferredAddress)
    }

    fun isPowerOffPaused() = System.currentTimeMillis() < pauseUntilMillis

    fun autoConnect(address: String?): Boolean {
        val upper = address?.uppercase() ?: return false
        if (isPowerOffPaused() || !BluetoothAdapter.checkBluetoothAddress(upper)) return false
        return connect(adapter.getRemoteDevice(upper), false)
    }

    /** [automatic] makes the device the one to reconnect to. */
    fun connect(device: BluetoothDevice, automatic: Boolean): Boolean {
        if (automatic) {
            preferredAddress = device.address
            autoConnectEnabled = true
        }
        val hid = hidDevice
        if (hid == null || !appRegistered || !hasConnectPermission()) return false
        hostDevice = device
        stateManager.setState(ConnectionState.CONNECTING, device)
        cancelConnectJob()
        connectJob = scope.launch { connectTimeoutCheck(this@BluetoothHidRemote, device) }
        return try {
            hid.connect(device)
        } catch (e: SecurityException) {
            false
        }
    }

    /** Takes up a link the stack already holds to the preferred device (or any, with none preferred). */
    fun verifyConnectedDevice(): Boolean {
        val device = try {
            hidDevice?.connectedDevices?.firstOrNull { preferredAddress == null || it.address.equals(preferredAddress, ignoreCase = true) }
        } catch (e: SecurityException) {
            null
        } ?: return false
        stateManager.setState(ConnectionState.CONNECTED, device)
        startMonitor()
        return true
    }

    fun cancelConnectJob() {
        connectJob?.cancel()
        connectJob = null
    }

    fun startMonitor() {
        cancelMonitor()
        heartbeatJob = scope.launch { PassiveKeepAlive(this@BluetoothHidRemote).monitor(this) }
    }

    fun cancelMonitor() {
        heartbeatJob?.cancel()
        heartbeatJob = null
    }

    fun scheduleAutoReconnect() {
        if (!active || reconnectJob?.isActive == true) return
        reconnectJob = scope.launch { AutoReconnect(this@BluetoothHidRemote).start(this) }
    }

    fun disconnect() {
        reconnectJob?.cancel()
        reconnectJob = null
        val device = stateManager.connectedDevice ?: hostDevice ?: return
        try {
            hidDevice?.disconnect(device)
        } catch (e: SecurityException) {
            Log.w(TAG, "disconnect failed: ${e.message}")
        }
    }

    fun resetState() {
        sendFailures = 0
        buttonState = 0
        stateManager.setState(ConnectionState.DISCONNECTED, null)
    }

    /** After [MAX_SEND_FAILURES] refused reports in a row the link counts as lost. */
    fun handleSendFailure(device: BluetoothDevice, reconnect: Boolean) {
        if (++sendFailures < MAX_SEND_FAILURES) return
        Log.w(TAG, "Reports to ${device.address} keep failing, marking disconnected")
        sendFailures = 0
        cancelMonitor()
        stateManager.setState(ConnectionState.DISCONNECTED, null)
        if (reconnect && autoConnectEnabled) scheduleAutoReconnect()
    }

    fun onReportSent() {
        sendFailures = 0
    }

    /** Sends one mouse report: [buttons], then dx and dy clamped to -127..127, no wheel. */
    fun sendMouseMove(dx: Int, dy: Int, buttons: Byte = buttonState): Boolean {
        val hid = hidDevice ?: return false
        val device = stateManager.connectedDevice ?: return false
        val report = byteArrayOf(buttons, dx.coerceIn(-127, 127).toByte(), dy.coerceIn(-127, 127).toByte(), 0)
        return try {
            HidReportSender.sendReport(hid, device, report).also { if (it) onReportSent() else handleSendFailure(device, true) }
        } catch (e: Exception) {
            handleSendFailure(device, true)
            false
        }
    }

    /** Presses [buttons] and releases them after [CLICK_MS]; held buttons stay down. */
    fun sendMouseClick(buttons: Byte) {
        val hid = hidDevice ?: return
        val device = stateManager.connectedDevice ?: return
        if (sendMouseMove(0, 0, (buttonState.toInt() or buttons.toInt()).toByte())) {
            scope.launch { delayedSendReport(CLICK_MS, hid, device, byteArrayOf(buttonState, 0, 0, 0)) }
        }
    }

    fun sendMouseUp() {
        buttonState = 0
        sendMouseMove(0, 0)
    }

    suspend fun typeText(text: String, delayMs: Long) = coroutineScope { typeText(this@BluetoothHidRemote, text, delayMs) }

    companion object {
        private const val TAG = "BluetoothHidRemote"
        private const val MAX_REGISTER_RETRIES = 5
        private const val MAX_SEND_FAILURES = 3
        private const val CLICK_MS = 40L
    }
}
