package app.remote.ui

import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.download.ResolvedGitHubApk
import com.selmelin.remote.PairingActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The download-progress callback of the GitHub install (TvApkInstaller): each report (percent,
 * bytes so far, total bytes; percent < 0 when the size is unknown) is shown on the main thread by
 * DownloadProgressCoroutine. [kind] is the caller's variant number (2).
 */
class ProgressUpdateHandler(
    private val activity: PairingActivity,
    private val progressBar: ProgressBar,
    private val statusView: TextView,
    private val apk: ResolvedGitHubApk,
    private val kind: Int
) : (Int, Long, Long) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(percent: Int, downloaded: Long, total: Long) {
        activity.lifecycleScope.launch(
            Dispatchers.Main,
            block = DownloadProgressCoroutine(percent, progressBar, downloaded, total, statusView, apk, null)
                as suspend CoroutineScope.() -> Unit
        )
    }
}
