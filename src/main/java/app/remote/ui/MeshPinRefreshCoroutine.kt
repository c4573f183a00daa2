/*
 * Requests a new mesh pairing PIN, shows it with its lifetime in seconds and restarts the status
 * refresh. The generate button stays disabled while the request is suspended, so it cannot be
 * tapped again mid-request.
 */
package app.remote.ui

import android.widget.Toast
import com.selmelin.remote.MainActivity
import com.selmelin.remote.R

internal suspend fun MainActivity.refreshMeshPin() {
    btnGenerateMeshPin.isEnabled = false
    remoteApp.apiClient.fetchLicenseStatus()
        .onSuccess { (newPin, ttl) ->
            tvRemoteMeshPairPin.text = newPin
            // A ttl of 300 shows "Expires in 300s".
            tvRemoteMeshPinCountdown.text = "Expires in ${ttl}s"
            tvRemoteMeshPinCountdown.setTextColor(getColor(R.color.camera_green))
            Toast.makeText(this@refreshMeshPin, "New pairing PIN generated: $newPin", Toast.LENGTH_SHORT).show()
            startStatusRefresh()
        }
        .onFailure { error ->
            Toast.makeText(this@refreshMeshPin, "Error generating PIN: ${error.message}", Toast.LENGTH_LONG).show()
        }
    // The button is re-enabled after either outcome.
    btnGenerateMeshPin.isEnabled = true
}
