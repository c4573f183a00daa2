/*
 * Asks the API client to set a screen timer for the given minutes with a PIN, then reports the
 * result as a toast, where zero or fewer minutes means cancelled. A failure whose message mentions
 * PIN_REQUIRED in any case, or "403", reopens the PIN dialog with a SleepTimerPinHandler that
 * carries onDone. Any other failure shows its message in a long toast.
 */
package app.remote.ui

import android.widget.Toast
import com.selmelin.remote.MainActivity

suspend fun ScreenTimerSetter(
    activity: MainActivity, minutes: Int, pin: String, onDone: () -> Unit
) {
    val result = activity.remoteApp.apiClient.sendVolumeLevel(minutes, pin)

    result.onSuccess { _ ->
        if (minutes > 0) {
            Toast.makeText(activity, "⏳ Screen timer set for $minutes minutes", 0).show()
        } else {
            Toast.makeText(activity, "Screen timer cancelled", 0).show()
        }
        // onDone runs only on success; the PIN path hands it to SleepTimerPinHandler.
        onDone()
    }
    result.onFailure { err ->
        val msg2 = err.message ?: ""
        if (msg2.contains("PIN_REQUIRED", ignoreCase = true) || msg2.contains("403", false)) {
            MainActivity.showPinDialog(activity, SleepTimerPinHandler(minutes, activity, onDone, 1))
        } else {
            Toast.makeText(activity, "Failed: $msg2", 1).show()
        }
    }
}
