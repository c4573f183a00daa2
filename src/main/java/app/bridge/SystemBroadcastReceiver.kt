/*
 * Handles several kinds of system broadcast in one receiver. The kind given at construction picks
 * both the handling and the type that target is cast to. Kind 0 notifies a DeferredUiUpdate, kind
 * 1 reacts to Bluetooth adapter state in MainActivity, kind 2 forwards actions to a
 * HeadphoneDetector, and kind 3 turns music-stream volume changes into a percentage on a
 * MobileAudioRouter. Every other kind treats target as a BluetoothHidRemote and sends the intent
 * to onBluetoothAction, which re-initializes on adapter power-on and connects or reconnects in
 * response to link and bonding events.
 */
package app.bridge

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.util.Log
import app.audio.HeadphoneDetector
import app.audio.MobileAudioRouter
import app.bluetooth.hid.BluetoothHidRemote
import app.bluetooth.hid.BluetoothManager
import app.bluetooth.hid.ConnectionState
import com.selmelin.remote.MainActivity
import com.selmelin.remote.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SystemBroadcastReceiver(val kind: Int, val target: Any) : BroadcastReceiver() {

    /**
     * Each branch casts target to its own type, so a receiver made with the wrong target for its
     * kind fails at the cast when a broadcast arrives.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        when (kind) {
            // Kind 0 ignores the intent completely, even a null one, and only tells the target
            // that something changed.
            0 -> {
                (target as DeferredUiUpdate).onChange()
                return
            }
            1 -> {
                // A null intent gives a null action and falls through. Only the adapter
                // state-change action is handled.
                if ((intent?.action) == "android.bluetooth.adapter.action.STATE_CHANGED") {
                    // ERROR is the default when the extra is missing, and it matches neither
                    // branch. Intermediate turning-on and turning-off states are ignored too.
                    val state = intent!!.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    if (state == BluetoothAdapter.STATE_ON) {
                        Log.i("MainActivity", "Bluetooth adapter turned ON, re-initializing HID manager")
                        // Bluetooth HID is set up again only when the activity already has a
                        // bluetoothManager.
                        if ((target as MainActivity).bluetoothManager != null) {
                            (target as MainActivity).setupBluetoothHid()
                        }
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        // The badge is updated only if the view exists. The cursor overlay is
                        // resynced in either case.
                        Log.i("MainActivity", "Bluetooth adapter turned OFF")
                        (target as MainActivity).badgeBtStatus?.let { view ->
                            view.text = "⚪ BT: Offline"
                            view.setBackgroundResource(2131165366)
                            view.setTextColor((target as MainActivity).getColor(R.color.text_hint))
                        }
                        (target as MainActivity).syncCursorOverlayVisibility()
                    }
                }
                return
            }
            2 -> {
                // Broadcasts without an action are skipped. Otherwise the detector gets the raw
                // action string.
                val action = intent?.action
                if (action != null) {
                    val detector = target as HeadphoneDetector
                    Log.d(detector.tag, "Received broadcast intent: $action")
                    detector.updateState(action)
                }
                return
            }
            3 -> {
                // Only volume-change broadcasts are handled. The state holds the music volume as a
                // whole percentage of the maximum.
                if ((intent?.action) == "android.media.VOLUME_CHANGED_ACTION") {
                    val y = target as MobileAudioRouter
                    val audioManager = y.audioManager
                    try {
                        val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                        val maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

                        // The check avoids dividing by zero. Integer division truncates, so volume
                        // 7 of 15 gives 700 / 15 = 46.
                        if (maxVol > 0) {
                            y.phoneVolumeState.value = (volume * 100 / maxVol).coerceIn(0, 100)
                        }
                    } catch (e: Exception) {
                        // Volume read failures are ignored
                    }
                }
                return
            }
            else -> {
                // Any kind other than 0 to 3 lands here. Intents without an action are dropped
                // before dispatch.
                if (intent == null) return
                val action = intent.action ?: return
                onBluetoothAction(intent, action)
            }
        }
    }

    /**
     * Reacts only to adapter state, ACL connect, bond and ACL disconnect events, and ignores any
     * other action.
     */
    private fun onBluetoothAction(intent: Intent, action: String) {
        when (action) {
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                if (state == BluetoothAdapter.STATE_ON) {
                    Log.i("BluetoothHidRemote", "Bluetooth turned ON, re-initializing HID app")
                    (target as BluetoothHidRemote).initialize()
                    if (target.appRegistered.not() && target.hidDevice != null) {
                        Log.i("BluetoothHidRemote", "ensureRegistered invoked, registering HID app...")
                        target.registerRetries = 0
                        target.registerApp()
                    }
                    // Auto-connect needs both the setting and a non-blank preferred address.
                    if (target.autoConnectEnabled) {
                        target.preferredAddress?.let {
                            if (it.isBlank().not()) {
                                target.autoConnect(it)
                            }
                        }
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    // Clears the connected device by setting DISCONNECTED with a null device.
                    Log.i("BluetoothHidRemote", "Bluetooth turned OFF")
                    (target as BluetoothHidRemote).stateManager.setState(ConnectionState.DISCONNECTED, null)
                }
            }
            "android.bluetooth.device.action.ACL_CONNECTED" -> {
                // From TIRAMISU the typed getParcelableExtra is used, and older releases use the
                // untyped deprecated form. The same pattern repeats in the bond and disconnect
                // branches.
                val device: BluetoothDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                }
                device?.let {
                    val deviceName = BluetoothManager.deviceName(it)
                    Log.i("BluetoothHidRemote", "ACL connection established with: $deviceName (${it.address})")
                    // While the power-off pause is active, ACL events start no profile connection.
                    // The log shows the milliseconds left until pauseUntilMillis.
                    if ((target as BluetoothHidRemote).isPowerOffPaused()) {
                        Log.i("BluetoothHidRemote", "Suppressing profile connection for ACL event during power-off pause (${target.pauseUntilMillis - System.currentTimeMillis()}ms remaining)")
                        return
                    }
                    val preferred = target.preferredAddress
                    // A device whose address matches the preferred one, ignoring case, is
                    // connected on the IO dispatcher inside the remote's own scope.
                    if (preferred != null && preferred.equals(it.address, ignoreCase = true)) {
                        val scope = target.scope
                        scope.launch(Dispatchers.IO) {
                            target.connect(it, false)
                        }
                    } else if (preferred == null || preferred.isBlank()) {
                        val lowerName = deviceName.lowercase()
                        if (lowerName.contains("tv") || lowerName.contains("bravia") || lowerName.contains("chromecast") ||
                            lowerName.contains("shield") || lowerName.contains("fire") || lowerName.contains("box") ||
                            lowerName.contains("stick") || lowerName.contains("smart") || lowerName.contains("songshan") ||
                            lowerName.contains("acmeview") || lowerName.contains("android") || lowerName.contains("mi")
                        ) {
                            val scope = target.scope
                            scope.launch(Dispatchers.IO) {
                                target.connect(it, false)
                            }
                        }
                    }
                }
            }
            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                // Only a change to BOND_BONDED acts. A missing extra defaults to BOND_NONE and is
                // ignored.
                val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    val device: BluetoothDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    }
                    device?.let {
                        val deviceName = BluetoothManager.deviceName(it)
                        // Unlike the ACL branch, this connects directly on the receiver's thread
                        // and skips the pause and preferred-address checks.
                        Log.i("BluetoothHidRemote", "New device bonded: $deviceName (${it.address}), attempting connect")
                        (target as BluetoothHidRemote).connect(it, false)
                    }
                }
            }
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                val device: BluetoothDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                }
                device?.let {
                    // Acts only for the currently connected device, compared exactly, or the
                    // preferred one, compared ignoring case. Disconnects from other devices are
                    // ignored.
                    if ((target as BluetoothHidRemote).stateManager.connectedDevice?.address == it.address ||
                        target.preferredAddress?.equals(it.address, ignoreCase = true) == true) {
                        val deviceName = BluetoothManager.deviceName(it)
                        Log.i("BluetoothHidRemote", "ACL connection disconnected from: $deviceName (${it.address})")
                        // The monitor is cancelled before the state changes to DISCONNECTED. A
                        // reconnect is scheduled only when auto-connect is enabled.
                        target.cancelMonitor()
                        target.stateManager.setState(ConnectionState.DISCONNECTED, null)
                        if (target.autoConnectEnabled) {
                            target.scheduleAutoReconnect()
                        }
                    }
                }
            }
        }
    }
}
