package app.remote.ui

import com.selmelin.remote.MainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Sends a cursor click to the TV; a [type] of 2 sends a right click.
 */
class CursorClickCoroutine(
    val type: Byte,
    val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Any type other than 2 sends a left click.
            val command = if (type.toInt() == 2) "CURSOR_RIGHT_CLICK" else "CURSOR_CLICK"
            activity.remoteApp.apiClient.sendRemoteAction(command, null)
        } catch (e: Exception) {
            // A failed click is ignored
        }
    }
}
