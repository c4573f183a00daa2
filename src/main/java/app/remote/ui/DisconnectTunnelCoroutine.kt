/*
 * Disables the disconnect button and suspends on apiClient.restartServer. On success it shows a
 * short toast and restarts the status refresh; on failure it reports the error through Logger. The
 * button is re-enabled afterwards, whichever branch ran.
 */
package app.remote.ui

import android.widget.Toast
import app.compat.Logger
import com.selmelin.remote.MainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Disconnects the streaming tunnel and disables the disconnect button while it runs.
 */
class DisconnectTunnelCoroutine(
    val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.btnRemoteMeshClientDisconnect.isEnabled = false
        val result = activity.remoteApp.apiClient.restartServer()
        if (result.isSuccess) {
            Toast.makeText(activity, "Tunnel disconnected", 0).show()
            MainActivity.startStatusRefresh(activity)
        }
        val th = result.exceptionOrNull()
        if (th != null) {
            Logger.showMessage("Failed: ", th.message, activity, 0)
        }

        activity.btnRemoteMeshClientDisconnect.isEnabled = true
    }
}
