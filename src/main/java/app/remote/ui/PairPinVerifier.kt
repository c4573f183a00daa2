package app.remote.ui

import android.widget.Toast
import app.tv.remote.PairVerifySender
import com.selmelin.remote.PairingActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Second pairing step, launched on the main thread by PairingActivity.verifyPairingPin: sends the
 * PIN (PairVerifySender stores the pairing on success) and opens the remote, or says why the TV
 * refused it.
 */
class PairPinVerifier(
    private val activity: PairingActivity,
    private val host: String,
    private val port: Int,
    private val pin: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val app = activity.getRemoteApp()
        val result = PairVerifySender(host, port, app.apiClient, app.authStore.getDeviceId(), pin).send()
        activity.btnVerifyPin.isEnabled = true
        activity.btnVerifyPin.text = "Verify PIN"
        val response = result.getOrElse {
            activity.tvPinStatus.text = "❌ Could not reach the TV at $host:$port (${it.message})"
            return
        }
        when (response.status) {
            "SUCCESS" -> {
                activity.countDownTimer?.cancel()
                Toast.makeText(activity, "Paired with ${response.tvName ?: "TV"}", Toast.LENGTH_SHORT).show()
                activity.goToRemoteOrFinish()
            }
            "INVALID_PIN" -> activity.tvPinStatus.text =
                "❌ Wrong PIN" + (response.attemptsRemaining?.let { " — $it attempts left" } ?: "")
            "LOCKED" -> activity.tvPinStatus.text =
                "⛔ Too many wrong PINs — try again in ${response.retryAfterSec ?: 60}s"
            "EXPIRED" -> activity.tvPinStatus.text = "⌛ PIN expired — request a new one"
            else -> activity.tvPinStatus.text = "❌ " + (response.message ?: "Verification failed (${response.status})")
        }
    }
}
