/*
 * Looks up earlier releases for a rollback and, if any exist, shows a dialog to pick and install
 * one. The release query runs first, and the busy flag and status text are reset whatever its
 * result. An empty list gives an explanatory toast. A non-empty list fills the inflated dialog,
 * whose details view listener and MainActivity.bindRollbackItem share one IntRef holding the
 * selected release. A failed query is reported in a toast.
 */
package app.remote.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import app.compat.Logger
import com.google.android.material.dialog.MaterialAlertDialogBuilder as DialogBuilder
import app.update.ReleaseInfo
import com.selmelin.remote.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

class RollbackCheckTask(
        private val activity: MainActivity,
        private val statusTextView: TextView?,
        private val readyStatusText: String
): suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        val mainActivity = activity
        val updateManager = mainActivity.getSettingsStore()
        val result = updateManager.downloadUpdate(
            "${app.update.GitHubHosts.api}/repos/example-owner/example-releases/releases?per_page=20",
            "1.2.36",
            updateManager.isExperimentalUpdatesEnabled(),
            10
        )
        // Reset before the result is inspected, so this happens on success and on failure.
        mainActivity.isBusy = false
        val file = mainActivity.getSettingsStore().getRollbackApk()
        // Shows READY when getRollbackApk returns a file, otherwise the text the caller passed in.
        statusTextView?.setText(if (file != null) "READY" else readyStatusText)
        if (result.isSuccess) {
            val list = result.getOrNull() as List<ReleaseInfo>
            if (list.isEmpty()) {
                // With experimental updates off the toast reads "No previous releases found older
                // than v1.2.36. Enable 'Experimental Updates' to include older patch builds.";
                // with them on it stops after the version.
                val s = "No previous releases found older than v1.2.36" + if (mainActivity.getSettingsStore().isExperimentalUpdatesEnabled()) "" else ". Enable 'Experimental Updates' to include older patch builds."
                Toast.makeText(mainActivity, s, Toast.LENGTH_LONG).show()
            } else {
                val view = LayoutInflater.from(mainActivity).inflate(2131427388, null as ViewGroup?)
                val builder = DialogBuilder(mainActivity)
                builder.setView(view)
                builder.setCancelable(true)
                val dialog = builder.create()
                val window = dialog.getWindow()
                if (window != null) {
                    // A transparent window background leaves only the inflated layout's own
                    // background visible.
                    window.setBackgroundDrawableResource(android.R.color.transparent)
                }
                val titleView = view.findViewById<TextView>(2131232006)
                val detailsView = view.findViewById<TextView>(2131232007)
                val versionHistoryView = view.findViewById<TextView>(2131232005)
                val changelogView = view.findViewById<TextView>(2131232004)
                val buttonLayout = view.findViewById<LinearLayout>(2131231406)
                val statusView = view.findViewById<TextView>(2131231919)
                val percentView = view.findViewById<TextView>(2131231918)
                val progressBar = view.findViewById<ProgressBar>(2131231589)
                val cancelButton = view.findViewById<Button>(2131231108)
                val actionButton = view.findViewById<Button>(2131231107)
                titleView?.setText("Roll Back to Previous Version")
                cancelButton.setText("CANCEL")
                // Starts at 0 and is shared by the details listener and bindRollbackItem, so a
                // choice made through one is read by the other.
                val selectedReleaseRef = Ref.IntRef()
                // With exactly one release the details view gets no click listener.
                if (list.size > 1) {
                    detailsView.setClickable(true)
                    detailsView.setOnClickListener(ActionClickListener5(actionButton, cancelButton, buttonLayout, progressBar, detailsView, versionHistoryView, changelogView, statusView, percentView, dialog, mainActivity, list, selectedReleaseRef))
                }
                cancelButton.setOnClickListener(ActionClickListener4(mainActivity, dialog, 6))
                MainActivity.bindRollbackItem(actionButton, cancelButton, buttonLayout, progressBar, detailsView, versionHistoryView, changelogView, statusView, percentView, dialog, mainActivity, list, selectedReleaseRef)
                dialog.show()
            }
        }
        val e = result.exceptionOrNull()
        if (e != null) {
            Logger.toast("Failed to check rollback releases: ", e.message, mainActivity, 0)
        }
    }
}
