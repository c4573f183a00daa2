/*
 * Rebuilds the list of discovered TVs inside a container each time it is invoked with a device
 * list. It clears the old rows, sets a status line, and inflates one row per device showing its
 * name, its IP and an ADB-readiness label. With the three-argument constructor, taps go to
 * PairingActivity.selectSelectedTvDevice. The longer constructor also stores a dialog and a
 * callback, and when that callback is set, each row's listener is replaced by a
 * ClickActionListener.
 */
package app.remote.ui

import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.tv.remote.DiscoveredTvDevice
import com.selmelin.remote.PairingActivity
import com.selmelin.remote.R

/**
 * Renders the discovered TVs into the container and updates the status text.
 */
class DeviceListRenderer(
    val container: LinearLayout,
    val statusView: TextView,
    val activity: PairingActivity
) : (List<DiscoveredTvDevice>) -> Unit {
    /** The manual-connect dialog's list: a tapped TV closes [dialog] and goes to [onSelect] (mode 0). */
    private var dialog: AlertDialog? = null
    private var onSelect: ((String) -> Unit)? = null

    constructor(
        container: LinearLayout,
        statusView: TextView,
        activity: PairingActivity,
        dialog: AlertDialog,
        onSelect: (String) -> Unit,
        mode: Int
    ) : this(container, statusView, activity) {
        this.dialog = dialog
        this.onSelect = onSelect
    }

    override fun invoke(devices: List<DiscoveredTvDevice>) {
        // Clearing first means a repeated call replaces the rows instead of appending duplicates.
        container.removeAllViews()
        
        // An empty list leaves the container blank and changes only the status text.
        if (devices.isEmpty()) {
            statusView.text = "No TVs detected automatically. Enter TV IP manually below."
            return
        }
        
        statusView.text = "Found ${devices.size} TV device(s). Tap your TV to select."
        
        for (device in devices) {
            // The row takes its layout params from the container but is attached explicitly by
            // addView below.
            val itemV = activity.layoutInflater.inflate(R.layout.item_discovered_tv, container, false)
            
            val nameTxt = itemV.findViewById<TextView>(R.id.item_tv_name)
            val ipTxt = itemV.findViewById<TextView>(R.id.item_tv_ip)
            val adbStatusTxt = itemV.findViewById<TextView>(R.id.item_adb_status)
            
            nameTxt.text = device.name
            ipTxt.text = device.ip
            
            if (device.isAdbReady) {
                adbStatusTxt.text = "ADB Port 5555 Ready"
                adbStatusTxt.setTextColor(activity.getColor(R.color.selmelin_accent_green))
            } else {
                adbStatusTxt.text = "Cast Device"
                adbStatusTxt.setTextColor(activity.getColor(R.color.selmelin_accent))
            }
            
            itemV.setOnClickListener { 
                activity.selectSelectedTvDevice(device, container, itemV) 
            }
            // A view keeps only its last click listener, so when onSelect is set, the activity
            // handler assigned just above is replaced.
            onSelect?.let { itemV.setOnClickListener(ClickActionListener(it, device, dialog, 10)) }
            
            container.addView(itemV)
        }
    }
}
