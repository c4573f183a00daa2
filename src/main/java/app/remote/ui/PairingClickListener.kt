package app.remote.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.selmelin.remote.PairingActivity
import com.selmelin.remote.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.utils.MediaHubUtils as HostParser

/**
 * Click handlers for the pairing screen; [mode] selects the action.
 */
class PairingClickListener(
    val activity: PairingActivity,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {

        when (mode) {
            0 -> activity.pair()
            1 -> activity.showManualEntry()
            2 -> {
                //-- Read IP box only -- PIN box is handled separately below
                val rawClean = activity.etTvIp.text.toString().trim()
                if (rawClean.isBlank()) {
                    Toast.makeText(activity, "Please enter the TV IP shown on your TV screen", Toast.LENGTH_SHORT).show()
                } else {
                    // If the user pasted a 6-digit PIN directly into the IP box, jump straight to verify
                    var isPin = true
                    for (c in rawClean) {
                        if (!Character.isDigit(c)) {
                            isPin = false
                            break
                        }
                    }

                    if (rawClean.length == 6 && isPin) {
                        val defaultHost = if (PairingActivity.isEmulator()) "127.0.0.1" else "192.168.1.50"
                        val targetHost = activity.pendingHost ?: defaultHost
                        Toast.makeText(activity, "PIN detected! Verifying…", Toast.LENGTH_SHORT).show()
                        // The IP box is overwritten with the target host and the digits move into
                        // the revealed PIN box, so both fields show exactly what verifyPin is
                        // given.
                        activity.etTvIp.setText(targetHost)
                        activity.containerPinEntry.visibility = View.VISIBLE
                        activity.etPairingPin.setText(rawClean)
                        activity.verifyPin(targetHost, activity.port, rawClean)
                    } else {
                        // Regular IP flow; emulator loopback addresses map to 127.0.0.1
                        val (finalHost, port) = HostParser.parseHostAndPort(8765, rawClean)
                        val actualHost = when (finalHost) {
                            "localhost", "10.0.2.15", "10.0.2.2" -> "127.0.0.1"
                            else -> finalHost
                        }
                        activity.requestPin(port, actualHost)
                    }
                }
            }
            3 -> {
                val pinInput = activity.etPairingPin.text.toString().trim()
                // Only the length is checked here, so any six characters reach verifyPin.
                if (pinInput.length != 6) {
                    Toast.makeText(activity, "Please enter the complete 6-digit PIN", Toast.LENGTH_SHORT).show()
                } else {
                    val host = activity.pendingHost
                        ?: if (PairingActivity.isEmulator()) "127.0.0.1" else "192.168.1.50"
                    activity.verifyPin(host, activity.port, pinInput)
                }
            }
            4 -> {
                //-- Open the APK download page in a browser / Downloads app
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/tv-app.apk")))
                } catch (e: Exception) {
                    Toast.makeText(activity, "Could not open browser: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            5 -> {
                //-- Open the file picker, retrying with the APK MIME type if that fails
                val launcher = activity.filePickerLauncher
                try {
                    launcher.launch("*/*")
                } catch (e: Exception) {
                    launcher.launch("application/vnd.android.package-archive")
                }
            }
            6 -> {
                activity.scanWifiTvs()
            }
            else -> {
                // An install needs both an APK file and a selected TV; if either is null the click
                // does nothing.
                val file: File = activity.apkFile ?: return

                val ip = activity.selectedTvIp ?: return

                val tvstatus = activity.findViewById<TextView>(R.id.tvInstallStatus)

                val btn = activity.findViewById<Button>(R.id.btnInstallUpload)

                // The button is disabled before the coroutine starts, so repeated taps cannot
                // launch parallel installs.
                btn.isEnabled = false
                tvstatus.text = "Connecting to TV on $ip:5555..."
                tvstatus.setTextColor(activity.getColor(R.color.textMuted))

                // Dispatchers.Main starts runTvInstall on the UI thread, where the status text and
                // button it receives can be updated.
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    runTvInstall(activity, ip, tvstatus, btn, file)
                }
            }
        }
    }
}
