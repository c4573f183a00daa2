package app.remote.ui

import android.app.Dialog
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.update.ReleaseInfo
import com.selmelin.remote.MainActivity

/**
 * The update dialog's download (ActionClickListener2 mode 0): fetches the offered release into
 * cache/updates/SelmeLin-Remote.apk with progress, then checks it and hands it to the installer the way the
 * INSTALL NOW button does (ApkInstallClickListener mode 0). On failure the action button offers a retry, which
 * runs this again.
 */
@Suppress("FunctionName")
internal suspend fun UpdateDownloadJob(
    activity: MainActivity,
    info: ReleaseInfo,
    progressBar: ProgressBar,
    percentText: TextView,
    statusText: TextView,
    actionButton: Button,
    laterButton: Button,
    progressLayout: LinearLayout,
    dialog: Dialog,
) {
    val result = activity.updateManager.installUpdateFromSource(
        info.url,
        "SelmeLin-Remote.apk",
        DownloadProgressListener(activity, progressBar, percentText, statusText, 1),
    )
    actionButton.isEnabled = true
    laterButton.isEnabled = true
    result
        .onSuccess { file ->
            statusText.text = "Download complete!"
            actionButton.text = "INSTALL NOW"
            val install = ApkInstallClickListener(activity, file, progressLayout, statusText, dialog as AlertDialog, 0)
            actionButton.setOnClickListener(install)
            install.onClick(actionButton)
        }
        .onFailure {
            actionButton.text = "RETRY DOWNLOAD"
            statusText.text = "⚠️ Download failed: ${it.message}"
        }
}
