package app.remote.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.selmelin.remote.MainActivity

/**
 * Coroutine action that unlocks the TV Screen Time without a PIN and asks for one
 * when the server requires it.
 */
internal class UnlockTvAction(
    private val activity: MainActivity,
    private val blurBlocker: LinearLayout?,
) {
    suspend fun run() {
        // The first try carries no PIN, and the server decides whether one is needed.
        val result = activity.remoteApp.apiClient.sendPlayPlugin(
            pin = null
        )
        result.onSuccess {
            Toast.makeText(activity, "🔓 TV Screen Time Unlocked Successfully", Toast.LENGTH_SHORT).show()

            blurBlocker?.visibility = View.GONE
            activity.startAutoPlayJob()
        }.onFailure {
            val message = it.message.orEmpty()
            // A failure message holding PIN_REQUIRED or 403 leads to the PIN prompt. Any other
            // failure only shows a toast, and the overlay stays visible.
            if (!message.contains("PIN_REQUIRED", ignoreCase = true) && !message.contains("403")) {
                Toast.makeText(activity, "Failed to unlock TV: $message", Toast.LENGTH_LONG).show()
            } else {
                // Server requires a PIN -> prompt user
                activity.showPinDialog(TextInputCallback(activity, blurBlocker, 2))
            }
        }
    }
}
