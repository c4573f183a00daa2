/*
 * Sends the dialog value as a play-plugin request and reacts to the returned result. A success
 * toasts and calls MainActivity.invokeWith(currentMatch, true), while other failures only show
 * their message.
 */
package app.remote.ui

import android.widget.Toast
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref

/**
 * Asks the TV to unlock screen time; a PIN or 403 error opens the PIN dialog instead.
 */
suspend fun ScreenTimeUnlockJob(
    activity: MainActivity,
    dialog: String?,
    currentMatch: Ref.ObjectRef<*>
) {
    activity.remoteApp.apiClient.sendPlayPlugin(dialog).onSuccess {
            Toast.makeText(activity, "🔓 TV Screen Time Unlocked Successfully", Toast.LENGTH_SHORT).show()
            MainActivity.invokeWith(currentMatch, true)
        }.onFailure { e: Throwable ->
            val msg: String = e.message ?: ""
            if (msg.contains("PIN_REQUIRED", ignoreCase = true) || msg.contains("403")) {
                MainActivity.showPinDialog(activity, TextInputCallback(activity, currentMatch, 1))
            } else {
                Toast.makeText(activity, "Failed to unlock TV: $msg", Toast.LENGTH_LONG).show()
            }
        }
}
