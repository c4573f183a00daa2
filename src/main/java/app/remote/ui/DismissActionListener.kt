package app.remote.ui

import android.content.DialogInterface
import com.selmelin.remote.MainActivity

/** Kind 0: the keyboard dialog closed, so its text sync and voice sink are dropped. */
class DismissActionListener(private val kind: Int, private val activity: MainActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        if (kind == 0) {
            activity.feedbackMuted = false
            activity.bluetoothStatus = null
            activity.remoteClient = null
            activity.realtimeKeystrokes = false
        }
    }
}
