/*
 * Installs an APK onto a TV over network ADB and reports each stage in statusText. It connects
 * first, stops if the TV has not yet authorized this device, then uploads and installs the file.
 * Every return path re-enables connectButton.
 */
package app.remote.ui

import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import app.adb.ConnectionState
import com.selmelin.remote.PairingActivity
import com.selmelin.remote.R
import java.io.File

/**
 * Runs as a suspend function, so the caller must start it from a coroutine. It reads installer and
 * etTvIp from the activity.
 */
suspend fun runTvInstall(
        activity: PairingActivity,
        ip: String,
        statusText: TextView,
        connectButton: Button,
        apkFile: File
) {
    // execute is given port 5555, the standard ADB-over-TCP port, together with the TV's ip.
    val adbInstaller = activity.installer

    // Connect to the TV's ADB port
    val connectResult = adbInstaller.execute(5555, ip)
    // A failed Result shows its exception message, or a fallback text when the exception has none.
    if (connectResult.isFailure) {
        statusText.text = "❌ ${connectResult.exceptionOrNull()?.message ?: "ADB connection failed"}"
        statusText.setTextColor(activity.getColor(R.color.textLight))
        connectButton.isEnabled = true
        return
    }

    // A connection can succeed and still be UNAUTHORIZED until the user accepts the prompt on the
    // TV. The user is asked to do that and can then tap connect again.
    if (adbInstaller.state == ConnectionState.UNAUTHORIZED) {
        statusText.text = "⚠️ Look at your TV screen! A prompt saying 'Allow USB Debugging?' has appeared. Check 'Always Allow' and click OK with your TV remote."
        statusText.setTextColor(activity.getColor(R.color.orange))
        connectButton.isEnabled = true
        return
    }

    statusText.text = "⏳ Connected! Uploading & Installing SelmeLin TV... (takes ~10 seconds)"
    statusText.setTextColor(activity.getColor(R.color.textSecondary))

    // Upload and install the APK
    val installResult = adbInstaller.pushFile(apkFile, null, null)

    // pushFile's Result decides the outcome. On success, the ip used here is copied into etTvIp.
    if (installResult.isSuccess) {
        statusText.text = "🎉 SelmeLin TV installed & launched successfully on TV!"
        statusText.setTextColor(activity.getColor(R.color.green))
        Toast.makeText(activity, "Installed & Launched on TV! 🎉", Toast.LENGTH_LONG).show()

        // Put the TV's address into the TV IP field
        activity.etTvIp.setText(ip)
    } else {
        statusText.text = "❌ ${installResult.exceptionOrNull()?.message ?: "Installation failed"}"
        statusText.setTextColor(activity.getColor(R.color.textLight))
    }

    connectButton.isEnabled = true
}
