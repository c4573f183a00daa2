/*
 * Tracks which headphone output is in use and publishes it as a StateFlow. detectDevice scans the
 * output devices and returns the first Bluetooth, wired or USB entry, then falls back to legacy
 * AudioManager flags, then to phone speakers. start registers an audio device callback and a
 * broadcast receiver for plug and Bluetooth events, then runs one evaluation. updateState
 * re-detects and, only when the result differs from the published value, stores it and calls
 * onRouteChanged. start and stop are guarded by isStarted, so repeated calls to either do nothing.
 */
package app.audio

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothHeadset
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Log
import app.bridge.SystemBroadcastReceiver
import app.compat.Logger
import app.remote.ui.SwitchLambda
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import androidx.core.content.ContextCompat

internal class HeadphoneDetector(
    private val context: Context,
    private val onRouteChanged: SwitchLambda?,
) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val tag = "HeadphoneDetector"

    /**
     * Seeded by a detection at construction, so state has a value before start; this relies on
     * audioManager and tag being initialised on the lines above.
     */
    private val mutableState = MutableStateFlow(detectDevice())
    val state: StateFlow<HeadphoneState> = mutableState.asStateFlow()

    private var isStarted = false

    private val deviceCallback = AudioDeviceListener(this)

    private fun detectDevice(): HeadphoneState {
        val audioManager = this.audioManager
        try {
            val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            // The first matching device in getDevices order wins; for example, if a USB headset is
            // listed before Bluetooth earbuds, USB is reported.
            for (device in devices) {
                when (device.type) {
                    AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
                    AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> {
                        // productName needs API 28; on older versions name stays null and the
                        // fixed label is used.
                        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) device.productName else null
                        return HeadphoneState(
                            HeadphoneType.BLUETOOTH,
                            if (name.isNullOrBlank()) "Bluetooth Earbuds" 
                            else device.productName.toString(),
                            true
                        )
                    }
                    AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                    AudioDeviceInfo.TYPE_WIRED_HEADSET -> {
                        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) device.productName else null
                        return HeadphoneState(
                            HeadphoneType.WIRED,
                            if (name.isNullOrBlank()) "Wired Headphones" 
                            else device.productName.toString(),
                            true
                        )
                    }
                    AudioDeviceInfo.TYPE_USB_HEADSET,
                    AudioDeviceInfo.TYPE_USB_DEVICE -> {
                        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) device.productName else null
                        return HeadphoneState(
                            HeadphoneType.USB, 
                            if (name.isNullOrBlank()) "USB Headset" 
                            else device.productName.toString(),
                            true
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(tag, Logger.concat("Error reading audio devices: ", e.message))
        }

        // Fall back to the legacy checks if reading devices fails or finds no headphones
        if (audioManager.isWiredHeadsetOn) return HeadphoneState(HeadphoneType.WIRED, "Wired Headphones", true)
        if (audioManager.isBluetoothA2dpOn) return HeadphoneState(HeadphoneType.BLUETOOTH, "Bluetooth Audio", true)

        // This is the only result with the connected flag set to false.
        return HeadphoneState(HeadphoneType.NONE, "Phone Speakers", false)
    }

    fun updateState(source: String) {
        // Detection, comparison and store run under one lock, so callers from the device callback
        // and from the receiver see a consistent old value.
        synchronized(this) {
            val newState = detectDevice()
            val oldState = mutableState.value
            // Compared with !=, so onRouteChanged fires only when the detected state changes, not
            // on every event.
            if (newState != oldState) {
                mutableState.value = newState
                Log.i(tag, "Headphone state updated via $source: $newState")
                onRouteChanged?.invoke(newState)
            }
        }
    }

    fun start() {
        val localTag = tag
        // Start runs once; later calls return until stop clears the flag.
        if (isStarted) return
        isStarted = true

        // Audio device callback
        audioManager.registerAudioDeviceCallback(deviceCallback, null)

        // Broadcast receiver for headset plug and Bluetooth connection changes
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_HEADSET_PLUG)
            addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
            addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY) // headphones unplugged
        }
        try {
            // If the receiver fails to register, the failure is logged and the device callback
            // registered above keeps working.
            ContextCompat.registerReceiver(context, headsetReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        } catch (e: Exception) {
            Logger.warn("Failed to register headset broadcast receiver: ", e.message, localTag)
        }
        // Runs after both listeners are registered, so a change since construction is still
        // published.
        updateState("InitialEvaluation")

        Log.i(localTag, "HeadphoneStateDetector started. Current state: ${mutableState.value}")
    }

    private val headsetReceiver = SystemBroadcastReceiver(2, this)

    fun stop() {
        if (!isStarted) return
        isStarted = false
        // Each unregister swallows its own exception, so a failure in one does not skip the other.
        try { audioManager.unregisterAudioDeviceCallback(deviceCallback) } catch (_: Exception) {}
        try { context.unregisterReceiver(headsetReceiver) } catch (_: Exception) {}
        Log.i(tag, "HeadphoneStateDetector stopped.")
    }
}
