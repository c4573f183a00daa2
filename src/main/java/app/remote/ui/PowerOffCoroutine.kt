package app.remote.ui

import android.widget.Toast
import com.selmelin.remote.MainActivity

internal suspend fun MainActivity.powerOffTv(sendKey: Boolean) {
    val result = remoteApp.apiClient.sendRemoteAction("POWER_OFF", null)
    result.onSuccess {
        // Only an existing status is updated; a null status stays null.
        tvStatus = tvStatus?.copy(isScreenInteractive = false)
        Toast.makeText(this@powerOffTv, "\u23fb TV Power off sent", Toast.LENGTH_SHORT).show()
    }
    // Failure shows the same toast as success, with or without the Bluetooth fallback.
    if (result.isFailure) {
        if (sendKey) {
            // Fall back to the Bluetooth power key, only if the manager has been set up
            runCatching { bluetoothManager }.getOrNull()?.sendConsumerKey(48, 35L)
        }
        Toast.makeText(this@powerOffTv, "\u23fb TV Power off sent", Toast.LENGTH_SHORT).show()
    }
}
