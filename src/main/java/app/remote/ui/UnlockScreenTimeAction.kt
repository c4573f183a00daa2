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
     * Only success is handled. On failure no message appears and the overlay stays visible.
     */
    suspend fun run() {
        val result = activity.remoteApp.apiClient.sendPlayPlugin(pin)
        result.onSuccess {
            Toast.makeText(activity, "🔓 TV Screen Time Unlocked Successfully", Toast.LENGTH_SHORT).show()

            blurBlocker?.visibility = View.GONE
            activity.startAutoPlayJob()
        }
    }
}
