package app.bluetooth.hid

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The app's Bluetooth remote; [hidRemote] is null on a phone without Bluetooth. */
class BluetoothManager(context: Context, scope: CoroutineScope) {
    @JvmField
    val hidRemote: BluetoothHidRemote? = context.getSystemService(android.bluetooth.BluetoothManager::class.java)
        ?.adapter?.let { BluetoothHidRemote(context, it, scope) }

    val connectionState: ConnectionState get() = hidRemote?.stateManager?.state ?: ConnectionState.DISCONNECTED
    val device: BluetoothDevice? get() = hidRemote?.stateManager?.connectedDevice

    fun isAvailable() = hidRemote != null
    fun isConnected() = hidRemote?.stateManager?.isConnected() == true

    /** [isConnected] for the callers that read it as a property. */
    @get:JvmName("isLinked")
    val isConnected: Boolean get() = isConnected()

    /** [connectionState] under the name the power button reads. */
    val state: ConnectionState get() = connectionState

    fun start() {
        hidRemote?.start()
    }

    fun initialize() {
        hidRemote?.initialize()
    }

    fun connect(address: String?) = hidRemote?.autoConnect(address) ?: false

    /** Drops the link and holds auto-reconnect off while the TV powers down. */
    fun disconnect() {
        val remote = hidRemote ?: return
        remote.pauseUntilMillis = System.currentTimeMillis() + POWER_OFF_PAUSE_MS
        remote.disconnect()
    }

    /** A consumer key (e.g. 48, power) as the power button sends it. */
    fun sendKey(usage: Short, holdMs: Long): Boolean = sendConsumerKey(usage.toInt(), holdMs)

    /** Presses a consumer-control [usage] (e.g. 0x42 menu up, 0x30 power) and releases it after [holdMs]. */
    fun sendConsumerKey(usage: Int, holdMs: Long): Boolean {
        val remote = hidRemote ?: return false
        val hid = remote.hidDevice ?: return false
        val device = remote.stateManager.connectedDevice ?: return false
        if (!HidReportSender.trySendKey(hid, device, byteArrayOf(usage.toByte(), (usage shr 8).toByte()))) return false
        remote.scope.launch { retrySendKey(holdMs, hid, device) }
        return true
    }

    /** Presses one keyboard key with [modifier] and releases it after [holdMs]. */
    fun sendKeyPress(modifier: Byte, keyCode: Byte, holdMs: Long): Boolean {
        val remote = hidRemote ?: return false
        val hid = remote.hidDevice ?: return false
        val device = remote.stateManager.connectedDevice ?: return false
        try {
            HidReportSender.sendKeyStroke(hid, device, byteArrayOf(modifier, 0, keyCode, 0, 0, 0, 0, 0))
        } catch (e: Exception) {
            return false
        }
        remote.scope.launch { delayedReleaseReport(holdMs, hid, device, ByteArray(8)) }
        return true
    }

    companion object {
        private const val POWER_OFF_PAUSE_MS = 30_000L

        @SuppressLint("MissingPermission")
        @JvmStatic
        fun deviceName(device: BluetoothDevice): String = try {
            device.name
        } catch (e: SecurityException) {
            null
        } ?: device.address
    }
}
