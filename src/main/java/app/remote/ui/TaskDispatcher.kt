package app.remote.ui

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.PlaybackInfo
import kotlin.jvm.internal.Ref

/**
 * The main screen's kinds of app.bridge.TaskDispatcher, moved here because that file's other kinds
 * need library internals and stay out of the build: 3 shows the keyboard for a text field, 4 runs
 * the emergency launch of a long-pressed HOME, 5 pushes playback info to the UI.
 */
class TaskDispatcher(
    val taskId: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {

    override fun run() {
        when (taskId) {
            3 -> {
                val activity = target as MainActivity
                val text = argument as EditText
                val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                manager?.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
            }
            4 -> {
                val isLongPressed = target as Ref.BooleanRef
                val activity = argument as MainActivity
                // Set before the launch so the shared flag already reads true.
                isLongPressed.element = true
                activity.prepareEmergencyLaunch()
                Toast.makeText(activity, "\ud83d\udea8 Emergency: Launching Stock Google TV...", Toast.LENGTH_SHORT).show()
                activity.launchApp("STOCK_LAUNCHER")
            }
            5 -> (target as MainActivity).updateUi(argument as PlaybackInfo, false)
        }
    }
}
