package app.remote.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.selmelin.remote.MainActivity

/**
 * Coroutine action that unlocks the TV Screen Time with the given PIN and hides the
 * blocker overlay on success.
 */
internal class UnlockScreenTimeAction(
    private val activity: MainActivity,
    private val pin: String,
    private val blurBlocker: LinearLayout?,
) {
    /**
     * On failure the overlay stays visible and the refusal is shown (a wrong PIN comes back as
     * PIN_REQUIRED).
     */
    suspend fun run() {
        val result = activity.remoteApp.apiClient.sendPlayPlugin(pin)
        result.onSuccess {
            Toast.makeText(activity, "🔓 TV Screen Time Unlocked Successfully", Toast.LENGTH_SHORT).show()

            blurBlocker?.visibility = View.GONE
            activity.startAutoPlayJob()
        }
        result.onFailure {
            val wrongPin = it.message.orEmpty().contains("PIN_REQUIRED", ignoreCase = true) || it.message.orEmpty().contains("403")
            Toast.makeText(activity, if (wrongPin) "❌ Wrong PIN: the TV stays locked" else "Failed to unlock TV: ${it.message}", Toast.LENGTH_LONG).show()
        }
    }
}
