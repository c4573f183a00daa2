package app.remote.ui

import android.view.View
import android.widget.PopupWindow
import app.platform.FeedbackType
import com.selmelin.remote.MainActivity

/**
 * A row of one of the main screen's popups; [index] picks the row. 0-3 are the d-pad mode popup
 * (arrows, joystick, cursor, air mouse), 7-14 the tools menu. The popup closes first; each tools
 * row runs the same listener as the main screen's control for that action.
 */
class MenuItemClickListener(
    private val activity: MainActivity,
    private val popup: PopupWindow,
    private val index: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        popup.dismiss()
        when (index) {
            0 -> selectMode("ARROWS")
            1 -> selectMode("JOYSTICK")
            2 -> selectMode("CURSOR")
            // The air mouse is a Pro feature: the menu's own gated entry decides.
            3 -> RemoteMenuClickListener(activity, 14).onClick(view)
            7 -> MainActivityClickListener(activity, 22).onClick(view)
            8 -> MainActivityClickListener(activity, 8).onClick(view)
            9 -> {
                MainActivity.performClickFeedback(activity)
                activity.showBluetoothDialog()
            }
            10 -> MainClickListener(activity, 18).onClick(view)
            11 -> MainLongClickListener(1, activity).onLongClick(view)
            12 -> MainLongClickListener(2, activity).onLongClick(view)
            13 -> MainActivityClickListener(activity, 13).onClick(view)
            else -> MainActivityClickListener(activity, 14).onClick(view)
        }
    }

    private fun selectMode(mode: String) {
        activity.playHaptic(FeedbackType.CLICK)
        activity.remoteApp.authStore.setDpadMode(mode)
        activity.setMode(mode)
    }
}
