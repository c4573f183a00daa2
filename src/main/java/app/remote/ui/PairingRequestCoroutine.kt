package app.remote.ui

import android.view.View
import android.widget.Toast
import app.tv.remote.PairRequestSender
import com.selmelin.remote.PairingActivity
import kotlinx.coroutines.CoroutineScope

/**
 * First pairing step, launched on the main thread by PairingActivity.requestPairingPinAndStart:
 * asks the TV at [host]:[port] to show a PIN, then opens the PIN entry with the expiry countdown.
 * A TV that hands back a token at once is paired without a PIN.
 */
class PairingRequestCoroutine(
    private val activity: PairingActivity,
    private val host: String,
    private val port: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val app = activity.getRemoteApp()
        val store = app.authStore
        val result = PairRequestSender(host, port, app.apiClient, store.getDeviceId(), store.getDeviceName()).send()
        activity.btnConnectManual.isEnabled = true
        activity.btnConnectManual.text = "Connect"
        val response = result.getOrElse {
            activity.tvPinStatus.text = "❌ Could not reach the TV at $host:$port (${it.message})"
            Toast.makeText(activity, "Could not reach the TV", Toast.LENGTH_SHORT).show()
            return
        }
        val token = response.authToken
        if (response.status == "SUCCESS" && !token.isNullOrBlank()) {
            store.setAuthToken(token)
            store.setPairedTvIp(host)
            store.setPairedTvPort(port)
            store.setPairedTvName(response.tvName)
            activity.goToRemoteOrFinish()
        } else if (response.status == "SUCCESS" || response.status == "PIN_REQUIRED") {
            activity.containerPinEntry.visibility = View.VISIBLE
            activity.etPairingPin.setText("")
            activity.tvPinStatus.text = "Enter the PIN shown on ${response.tvName ?: "your TV"}"
            activity.countDownTimer?.cancel()
            activity.countDownTimer = PinExpiryTimer(activity, (response.expiresInSec ?: 120L) * 1000L).start()
            PairingStatusTask(activity, 0).run()
        } else {
            val wait = response.retryAfterSec
            activity.tvPinStatus.text = "❌ " + (response.message ?: "Pairing request refused (${response.status})") +
                (if (wait != null && wait > 0) " — try again in ${wait}s" else "")
        }
    }
}
