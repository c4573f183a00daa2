package app.remote.ui

import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.selmelin.remote.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The progress callback of an update or rollback download (RemoteUpdateManager.installUpdateFromSource): each call
 * comes from the download thread and is written to the dialog's views on the main thread, by DownloadProgressUpdater
 * (mode 0) or DownloadProgressUpdate (other modes). A negative percent means the size is unknown.
 */
class DownloadProgressListener(
    private val activity: MainActivity,
    private val progressBar: ProgressBar,
    private val infoText: TextView,
    private val statusText: TextView,
    private val mode: Int,
) : (Int, Long, Long) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(percent: Int, downloadedBytes: Long, totalBytes: Long) {
        val body: suspend CoroutineScope.() -> Unit = if (mode == 0) {
            DownloadProgressUpdater(percent, progressBar, infoText, downloadedBytes, totalBytes, statusText, null) as suspend CoroutineScope.() -> Unit
        } else {
            DownloadProgressUpdate(percent, progressBar, infoText, downloadedBytes, totalBytes, statusText, null) as suspend CoroutineScope.() -> Unit
        }
        activity.lifecycleScope.launch(Dispatchers.Main, block = body)
    }
}
