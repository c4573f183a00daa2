/*
 * Routes two-argument callbacks by a fixed index. Index 0 reads both arguments as numbers and
 * passes them to the activity as a cursor delta. Any other index reads a connection state and an
 * optional device, then restyles the activity's Bluetooth status badge to match that state. On
 * connect it also stores the device address in the app's auth store.
 */
package app.remote.ui

import android.bluetooth.BluetoothDevice
import app.bluetooth.hid.BluetoothManager
import app.bluetooth.hid.ConnectionState
import app.theme.ColorResolver
import com.selmelin.remote.MainActivity
import com.selmelin.remote.R

/**
 * The index is fixed when the callback is built and decides, on every call, how the two untyped
 * arguments are cast.
 */
class BluetoothCallback(
    private val activity: MainActivity,
    private val index: Int
) : Function2<Any?, Any?, Unit> {

    /**
     * Each branch casts without checking, so arguments that don't match the chosen index throw
     * ClassCastException.
     */
    override fun invoke(from: Any?, to: Any?) {
        when (index) {
            0 -> {
                // Going through Number accepts any numeric boxing; toInt truncates, so 2.7 becomes
                // 2 and -2.7 becomes -2.
                val dx = (from as Number).toInt()
                val dy = (to as Number).toInt()
                activity.moveCursor(dx, dy)
            }
            else -> {
                // Every other index, not only 1, takes this path.
                val state = from as ConnectionState
                val device = to as BluetoothDevice?
                when (state) {
                    ConnectionState.CONNECTING -> {
                        activity.badgeBtStatus.text = "○ BT: Connecting..."
                        activity.badgeBtStatus.setBackgroundResource(R.drawable.bg_badge_muted)
                        activity.badgeBtStatus.setTextColor(activity.getColor(R.color.badge_connecting))
                    }
                    ConnectionState.CONNECTED -> {
                        // If the device is null, the badge reads "Connected" instead of a device
                        // name.
                        val deviceName = device?.let { BluetoothManager.deviceName(it) } ?: "Connected"
                        // The paired address is stored only when a device is present.
                        device?.let { activity.remoteApp.authStore.setPairedTvBluetoothAddress(it.address) }
                        activity.badgeBtStatus.text = "🔵 BT: $deviceName"
                        activity.badgeBtStatus.setBackgroundResource(R.drawable.bg_badge_success)
                        activity.badgeBtStatus.setTextColor(ColorResolver.primaryColor(activity))
                        // The suffix is refreshed after the text is set, since the base text has
                        // just been rewritten.
                        activity.updateBluetoothBadgeSuffix()
                    }
                    ConnectionState.SERVER -> {
                        activity.badgeBtStatus.text = "⚪ BT: N/A (Server)"
                        activity.badgeBtStatus.setBackgroundResource(R.drawable.bg_badge_muted)
                        activity.badgeBtStatus.setTextColor(activity.getColor(R.color.text_secondary))
                        activity.updateBluetoothBadgeSuffix()
                    }
                    ConnectionState.DISCONNECTED -> {
                        activity.badgeBtStatus.text = "⚪ BT: Offline"
                        activity.badgeBtStatus.setBackgroundResource(R.drawable.bg_badge_muted)
                        activity.badgeBtStatus.setTextColor(activity.getColor(R.color.text_secondary))
                        activity.updateBluetoothBadgeSuffix()
                    }
                }
            }
        }
    }
}
