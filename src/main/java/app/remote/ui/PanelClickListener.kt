package app.remote.ui

import android.view.View
import android.widget.TextView
import com.selmelin.remote.MainActivity

/**
 * The keyboard dialog's Bluetooth panel. Kind 0 is its refresh button: without a Bluetooth link it
 * asks for one, then the panel is drawn again from the link's state.
 */
class PanelClickListener(
    private val activity: MainActivity,
    private val button: TextView,
    private val statusView: TextView,
    private val panelView: TextView,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        MainActivity.performClickFeedback(activity)
        if (kind == 0 && !activity.isBluetoothHidActive()) activity.connectBluetooth()
        MainActivity.bindSearchPanel(button, activity, statusView, panelView)
    }
}
