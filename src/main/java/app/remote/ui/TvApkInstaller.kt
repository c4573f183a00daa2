/*
 * Installs a release APK onto a TV over the network and reports each stage in a status view. It
 * resolves the APK for the armeabi-v7a ABI, downloads it into a cache folder with live progress,
 * connects the installer to the TV address on port 5555, then pushes the file. Every stop, whether
 * a failure or an unapproved connection, hides the progress bar and re-enables the action button
 * so the user can retry.
 */
package app.remote.ui

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import app.adb.ConnectionState
import app.utils.MediaHubUtils
import com.selmelin.remote.PairingActivity
import java.io.File

class TvApkInstaller(
    private val activity: PairingActivity,
    private val repoSlug: String,
    private val statusView: TextView,
    private val progressBar: ProgressBar,
    private val actionButton: Button,
    private val ipAddress: String,
    private val targetView: TextView,
) {
    suspend fun install() {
        val resolveResult = activity.ioScope.value.resolveApk(repoSlug, "armeabi-v7a")
        if (resolveResult.isFailure) {
            // Each failure branch falls back to a fixed message when the exception is missing or
            // has no message.
            val message = resolveResult.exceptionOrNull()?.message ?: "Failed to resolve GitHub release"
            statusView.text = "\u274C " + message
            statusView.setTextColor(activity.getColor(2131034145))
            progressBar.visibility = View.GONE
            actionButton.isEnabled = true
            return
        }

        val downloaded = resolveResult.getOrThrow()
        statusView.text = "\u2B07\uFE0F Downloading " + downloaded.apkFileName + " (0%)..."
        // Switching to determinate progress at 0 lets the listener below move the bar as the
        // download proceeds.
        progressBar.isIndeterminate = false
        progressBar.progress = 0

        // All downloads share one cache subfolder, so a later download with the same sanitized
        // name targets the same file.
        val downloadDir = File(activity.cacheDir, "github_apks")
        downloadDir.mkdirs()
        val target = File(downloadDir, MediaHubUtils.sanitizeFileName(downloaded.apkFileName))

        val progressListener = ProgressUpdateHandler(activity, progressBar, statusView, downloaded, 2)
        val downloadResult = activity.defaultScope.value.download(
            downloaded.downloadUrl,
            target,
            progressListener,
        )
        if (downloadResult.isFailure) {
            val message = downloadResult.exceptionOrNull()?.message ?: "Download failed"
            statusView.text = "\u274C Download Error: " + message
            statusView.setTextColor(activity.getColor(2131034145))
            progressBar.visibility = View.GONE
            actionButton.isEnabled = true
            return
        }

        val apkFile = downloadResult.getOrThrow()
        // The connect and install steps report no progress, so the bar goes back to indeterminate.
        progressBar.isIndeterminate = true
        statusView.text = "\uD83D\uDD0C Connecting to TV on $ipAddress:5555..."
        statusView.setTextColor(activity.getColor(2131034139))

        val connectResult = activity.installer.execute(5555, ipAddress)
        if (connectResult.isFailure) {
            val message = connectResult.exceptionOrNull()?.message ?: "ADB connection failed"
            statusView.text = "\u274C " + message
            statusView.setTextColor(activity.getColor(2131034145))
            progressBar.visibility = View.GONE
            actionButton.isEnabled = true
            return
        }

        // A connection can succeed while the TV has not yet approved this device. The method stops
        // here, and the user runs it again after approving on the TV.
        if (activity.installer.state == ConnectionState.UNAUTHORIZED) {
            statusView.text = "\u26A0\uFE0F Look at your TV screen! A prompt saying 'Allow USB Debugging?' has appeared. Check 'Always Allow' and click OK with your TV remote."
            statusView.setTextColor(activity.getColor(2131034141))
            progressBar.visibility = View.GONE
            actionButton.isEnabled = true
            return
        }

        statusView.text = "\u23F3 Installing " + apkFile.name + " on TV... (takes ~10 seconds)"
        statusView.setTextColor(activity.getColor(2131034139))

        val packageName = try {
            // The package name is read from the downloaded archive for pushFile. A parse error or
            // unreadable file gives null instead of aborting the install.
            activity.packageManager.getPackageArchiveInfo(apkFile.absolutePath, 0)?.packageName
        } catch (e: Exception) {
            null
        }

        val installResult = activity.installer.pushFile(apkFile, packageName, null)
        if (installResult.isFailure) {
            val message = installResult.exceptionOrNull()?.message ?: "Installation failed"
            statusView.text = "\u274C " + message
            statusView.setTextColor(activity.getColor(2131034145))
        } else {
            val appName = downloaded.repoName
            statusView.text = "\uD83C\uDF89 $appName installed & launched successfully on TV ($ipAddress)!"
            statusView.setTextColor(activity.getColor(2131034140))
            targetView.text = "\uD83D\uDCFA Target TV: $ipAddress (\u2713 Installed)"
            targetView.setTextColor(activity.getColor(2131034140))
            Toast.makeText(activity, "\uD83C\uDF89 $appName installed & launched on TV!", Toast.LENGTH_LONG).show()
        }

        // This is reached after both the success and the install-failure branches, unlike the
        // earlier returns, which reset these views themselves.
        progressBar.visibility = View.GONE
        actionButton.isEnabled = true
    }
}
