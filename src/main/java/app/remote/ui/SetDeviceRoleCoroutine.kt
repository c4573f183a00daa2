/*
 * Asks the server to set a device's role, with an optional PIN. Success shows the new role in a
 * toast and invokes the reference held in onRoleChanged with true.
 */
package app.remote.ui

import android.widget.Toast
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref

suspend fun setDeviceRole(
    activity: MainActivity,
    deviceId: String,
    role: String,
    pin: String?,
    onRoleChanged: Ref.ObjectRef<*>,
) {
    val result = activity.remoteApp.apiClient.setDeviceRole(deviceId, role, pin)
    result.onSuccess {
        Toast.makeText(activity, "Device role changed to $role", Toast.LENGTH_SHORT).show()
        MainActivity.invokeWith(onRoleChanged, true)
    }
    result.onFailure { error ->
        val message = error.message ?: ""
        // A message containing "PIN_REQUIRED" in any case, or "403", opens the PIN dialog with a
        // handler that keeps the device, role and callback. Any other message, including a null
        // one read as empty, is shown in a long toast.
        if (!message.contains("PIN_REQUIRED", ignoreCase = true) && !message.contains("403")) {
            Toast.makeText(activity, "Failed to update role: $message", Toast.LENGTH_LONG).show()
        } else {
            // The server wants a PIN: ask for it and retry.
            activity.showPinDialog(PinEntryHandler(deviceId, role, activity, onRoleChanged))
        }
    }
}
