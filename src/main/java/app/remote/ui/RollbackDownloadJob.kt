package app.remote.ui

import android.app.Dialog
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.update.ReleaseInfo
import com.selmelin.remote.MainActivity

/** The rollback dialog's download (ActionClickListener2 mode 1): MainActivity.rollbackDownload with these views. */
@Suppress("FunctionName")
internal suspend fun RollbackDownloadJob(
    activity: MainActivity,
    info: ReleaseInfo,
    progressBar: ProgressBar,
    percentText: TextView,
    statusText: TextView,
    actionButton: Button,
    laterButton: Button,
    progressLayout: LinearLayout,
    dialog: Dialog,
) = activity.rollbackDownload(info, progressBar, percentText, statusText, actionButton, laterButton, progressLayout, dialog as AlertDialog)
