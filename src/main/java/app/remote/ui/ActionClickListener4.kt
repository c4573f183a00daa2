package app.remote.ui

import android.app.Dialog
import android.view.View
import com.selmelin.remote.MainActivity

/**
 * Closes an update dialog: kind 6 is the rollback dialog's CANCEL, kind 7 the update dialog's later button. Both
 * give click feedback and dismiss the dialog.
 */
class ActionClickListener4(
    private val activity: MainActivity,
    private val dialog: Dialog,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        MainActivity.performClickFeedback(activity)
        dialog.dismiss()
    }
}
