package app.remote.ui

import android.app.Dialog
import android.view.View
import com.selmelin.remote.MainActivity

/** A dialog's close button (kind 1: the keyboard dialog's "Done"). */
class DialogActionClickListener(
    private val activity: MainActivity,
    private val dialog: Dialog,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        MainActivity.performClickFeedback(activity)
        if (kind == 1) dialog.dismiss()
    }
}
