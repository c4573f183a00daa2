package app.remote.ui

import android.content.DialogInterface
import com.selmelin.remote.MainActivity
import kotlinx.coroutines.Job

/**
 * action 0: target is the MainActivity whose dialog state is reset.
 * Otherwise: target is the live radar job, cancelled on dismiss.
 */
internal class DismissListener(private val action: Int, private val target: Any) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (action) {
            0 -> {
                // The cast throws ClassCastException if target does not match action: 0 needs a
                // MainActivity, any other value a Job.
                val activity = target as MainActivity
                activity.isDialogOpen = false
                activity.openDialog = null
            }
            else -> {
                val liveRadarJob = target as Job
                liveRadarJob.cancel()
            }
        }
    }
}
