/*
 * Disables the connect button and shows a connecting label, then suspends on apiClient.connect for
 * the given host and device. On success it shows a long toast and starts the status refresh; on
 * failure it reports the exception message through Logger. Whichever branch ran, the button is
 * re-enabled and its label restored at the end.
 */
package app.remote.ui

import android.widget.Toast
import app.compat.Logger
import com.selmelin.remote.MainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Connects the streaming tunnel and updates the connect button while it runs.
 */
class ConnectTunnelCoroutine(
    val activity: MainActivity,
    val host: String,
    val deviceId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.btnRemoteMeshClientConnect.isEnabled = false
        activity.btnRemoteMeshClientConnect.text = "Connecting..."
        val result = activity.remoteApp.apiClient.connect(host, deviceId)
        if (result.isSuccess) {
            Toast.makeText(activity, "Tunnel connected! Routing streaming traffic.", 1).show()
            MainActivity.startStatusRefresh(activity)
        }
        val th = result.exceptionOrNull()
        if (th != null) {
            Logger.showMessage("Connection failed: ", th.message, activity, 1)
        }

        // Restoring the button only after the awaited call returns keeps a second tap from
        // starting another connect while this one is suspended.
        activity.btnRemoteMeshClientConnect.isEnabled = true
        activity.btnRemoteMeshClientConnect.text = "🚀 CONNECT TUNNEL"
    }
}
