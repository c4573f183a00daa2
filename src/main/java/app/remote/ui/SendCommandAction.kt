/*
 * Wraps one sendRemoteAction call and sorts any failure in a fixed order: PIN error, then
 * unauthorised, then Bluetooth HID, then network reconnect. Each branch that handles the error
 * returns, so a later branch only sees failures the earlier ones passed over. The reconnect path
 * both checks and sets the activity's shared lastSeen and isDirty fields.
 */
package app.remote.ui

import android.util.Log
import android.widget.Toast
import com.selmelin.remote.MainActivity
import kotlinx.coroutines.launch
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import androidx.lifecycle.lifecycleScope

/**
 * Sends a remote command to the TV server and refreshes the playback UI for media commands.
 * On failure it hands forbidden commands to [ResolveTimeoutTask], clears the pairing when
 * unauthorised, falls back to Bluetooth HID for media keys, or starts a reconnect after a
 * network error.
 */
internal class SendCommandAction(
    private val activity: MainActivity,
    private val command: String,
    private val params: Map<String, Any>,
) {
    /**
     * The success path reads the client's current playbackInfo after the call, and it does nothing
     * when that is null or when the command is not a media, seek or SET_SPEED command.
     */
    suspend fun run() {
        activity.remoteApp.apiClient.sendRemoteAction(command, params).onSuccess {
            val tvApiClient = activity.remoteApp.apiClient
            val info = tvApiClient.playbackInfo
            if (info != null) {
                val shouldRefreshUi = command.startsWith("MEDIA_") ||
                    command.startsWith("SEEK_") ||
                    command == "SET_SPEED"
                if (shouldRefreshUi) {
                    activity.runOnUiThread(TaskDispatcher(5, activity, info))
                }
            }
        }.onFailure { error ->
            val errorMessage = error.message.orEmpty()
            // Both checks are plain substring matches on the message, and since the 403 branch
            // runs first, a message matching both is handled as a PIN error.
            val isPinError = errorMessage.contains("403") || errorMessage.contains("Forbidden", ignoreCase = true)
            val isUnlinked = errorMessage.contains("401") || errorMessage.contains("Unauthorized", ignoreCase = true)

            if (isPinError) {
                val keyName = if (errorMessage.contains("supporter", ignoreCase = true)) "supporter_yearly" else "lifetime"
                // Turns the command into a readable name; for example, SET_SPEED becomes Set
                // speed.
                val targetName = command.replace("_", " ").lowercase(Locale.ROOT).replaceFirstChar { c -> c.uppercase(Locale.ROOT) }
                activity.runOnUiThread(ResolveTimeoutTask(activity, targetName, keyName, 1))
                return@onFailure
            }

            if (isUnlinked) {
                Toast.makeText(activity, "Device unlinked. Please re-pair with TV.", Toast.LENGTH_SHORT).show()
                // Clears the stored pairing and then moves to the pairing screen, with no
                // Bluetooth or reconnect attempt for this failure.
                activity.remoteApp.authStore.clearPairing()
                activity.goToPairing()
                return@onFailure
            }

            // --- Bluetooth HID Fallback ---
            // The Bluetooth manager may not be set up yet; then the fallback is skipped.
            val btManager = try {
                activity.bluetoothManager
            } catch (_: UninitializedPropertyAccessException) {
                null
            }
            if (btManager != null && btManager.isConnected()) {
                // The command is matched case-insensitively, and any command outside these lists
                // gives null and goes on to the network check.
                val success = when (command.uppercase(Locale.ROOT)) {
                    "PLAY_PAUSE", "PLAY", "PAUSE", "MEDIA_PLAY", "MEDIA_PAUSE", "MEDIA_TOGGLE" -> btManager.sendConsumerKey(205, 25L)
                    "MEDIA_FAST_FORWARD", "FAST_FORWARD", "FASTFORWARD" -> btManager.sendConsumerKey(179, 25L)
                    "MEDIA_REWIND", "REWIND" -> btManager.sendConsumerKey(180, 25L)
                    "SEEK_FORWARD_30S", "FORWARD_30" -> btManager.sendConsumerKey(69, 25L)
                    "SEEK_BACKWARD_30S", "REWIND_30" -> btManager.sendConsumerKey(68, 25L)
                    else -> null
                }
                // Comparing with true treats both null and false as a failed fallback.
                if (success == true) {
                    Log.i("MainActivity", "Server send failed for $command; seamlessly fell back to Bluetooth HID.")
                    return@onFailure
                }
            }

            // --- Network Reconnected vs Disconnected Check ---
            val now = System.currentTimeMillis()
            val pairingStore = activity.remoteApp.authStore
            // Only a paired session not already marked dirty can start a reconnect, and setting
            // isDirty below keeps later failures from starting another one.
            if (pairingStore.isPaired() && !activity.isDirty) {
                val isNetworkError = error is java.net.SocketException ||
                    error is java.net.SocketTimeoutException ||
                    error is java.net.ConnectException ||
                    error is java.net.UnknownHostException ||
                    error.message?.contains("Failed to connect", ignoreCase = true) == true ||
                    error.message?.contains("timed out", ignoreCase = true) == true

                if (isNetworkError) {
                    // Reconnects are also spaced more than 1500 ms apart through lastSeen: a
                    // failure 1000 ms after the last recorded one is dropped, while one 2000 ms
                    // after goes ahead.
                    if (now - activity.lastSeen > 1500) {
                        activity.lastSeen = now
                        activity.isDirty = true
                        activity.tvConnectionStatus.let { view ->
                            val tv = view
                            tv.text = "○ Server: Reconnecting..."
                            tv.setBackgroundResource(2131165366)
                            tv.setTextColor(activity.getColor(2131034141))
                        }
                        val scope = activity.lifecycleScope
                        // connectTv runs on the activity's lifecycle scope, so it is cancelled
                        // when that lifecycle is destroyed.
                        scope.launch { connectTv(activity) }
                    }
                }
            }
        }
    }
}
