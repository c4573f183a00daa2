/*
 * Closes the given packages on a connected device and then refreshes the list. When the repository
 * reports a connection, one shell call is made per package name. The whole list is then sent
 * through the API client in every case, and its Result decides the feedback. On success a count
 * toast is shown and MainActivity.startLoadingBuilds is called with every captured view; on
 * failure an error toast is shown.
 */
package app.remote.ui

import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import app.compat.Logger
import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.BackgroundAppInfo
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

class CloseBackgroundAppsTask(
        private val activity: MainActivity,
        private val packageNames: List<String>,
        private val loadingOverlay: ProgressBar,
        private val listSection: TextView,
        private val countText: List<BackgroundAppInfo>,
        private val bgAppsList: Ref.ObjectRef<Any?>,
        private val bottomSheetTitle: TextView,
        private val progressText: Button,
        private val progressBar: CheckBox,
        private val clearSelectionText: TextView,
        private val clearSelectionRow: ProgressBar,
        private val statusText: TextView,
        private val closeSelectedRow: ProgressBar,
        private val selectAllRow: TextView
): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val mainActivity = activity
        // With no connection the per-package shell calls are skipped, but the API call below still
        // runs.
        if (mainActivity.getRepository().isConnected()) {
            for (packageName in packageNames) {
                mainActivity.getRepository().runShell(packageName)
            }
        }
        val result = mainActivity.remoteApp.apiClient.sendFavorites(packageNames)
        // 8 is View.GONE. Hiding the overlay before branching removes it on both success and
        // failure.
        loadingOverlay.setVisibility(8)
        if (result.isSuccess) {
            val count = (result.getOrNull() as Number).toInt()
            // For a count of 3 the message reads "Closed 3 background app(s), RAM freed".
            val message = Logger.concat("Closed ", count, " background app(s), RAM freed")
            Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show()
            MainActivity.startLoadingBuilds(mainActivity, loadingOverlay, listSection, countText, bgAppsList, bottomSheetTitle, progressText, progressBar, clearSelectionText, clearSelectionRow, statusText, closeSelectedRow, selectAllRow)
        }
        val e = result.exceptionOrNull()
        if (e != null) {
            Logger.toast("Error closing apps: ", e.message, mainActivity, 0)
        }
    }
}
