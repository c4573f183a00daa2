package app.remote.ui

import android.view.View
import android.widget.PopupWindow
import com.selmelin.remote.MainActivity

/**
 * A row of the main screen's popups: items 0-3 of the d-pad mode popup pick the input mode,
 * items 7-14 of the tools menu run the main screen's own actions. The popup closes first.
 */
class MenuItemClickListener(
    private val activity: MainActivity,
    private val popup: PopupWindow,
    private val item: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        popup.dismiss()
        when (item) {
            0 -> activity.setMode("ARROWS")
            1 -> activity.setMode("JOYSTICK")
            2 -> activity.setMode("CURSOR")
            3 -> activity.setMode("AIR_MOUSE")
            7 -> MainActivityClickListener(activity, 22).onClick(view)
            8 -> MainActivityClickListener(activity, 8).onClick(view)
            9 -> activity.showBluetoothDialog()
            10 -> MainClickListener(activity, 18).onClick(view)
            11 -> MainLongClickListener(1, activity).onLongClick(view)
            12 -> MainLongClickListener(2, activity).onLongClick(view)
            13 -> MainActivityClickListener(activity, 13).onClick(view)
            14 -> MainActivityClickListener(activity, 14).onClick(view)
        }
    }
}
