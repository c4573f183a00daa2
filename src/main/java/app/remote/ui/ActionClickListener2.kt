/*
 * Handles a dialog button click in one of three ways, chosen by mode. Modes 0 and 1 lock the
 * dialog's buttons, show the progress row and launch UpdateDownloadJob or RollbackDownloadJob in
 * the activity's lifecycle scope. The remaining mode reads six checkboxes, turns the current match
 * into a package list and hands it to CleanupOverlay.onDebloat. Both constructors fill the same
 * ten fields with their own objects, so onClick casts the fields back according to mode.
 */
package app.remote.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.ui2.CleanupOverlay
import com.selmelin.remote.MainActivity
import app.dbupdate.MatchResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import app.update.ReleaseInfo

/**
 * Click handler shared by the update, rollback and debloat dialogs; [mode] selects which one.
 */
class ActionClickListener2 : View.OnClickListener {
    /**
     * Each field is typed as a supertype that both constructors' arguments fit, e.g. laterButton
     * holds a Button or an AlertDialog (both KeyEvent.Callback) and dialog holds a Dialog or a
     * CheckBox.
     */
    val mode: Int
    val activity: Any
    val actionButton: Any
    val laterButton: KeyEvent.Callback
    val progressLayout: View
    val statusText: TextView
    val updateInfo: Any
    val progressBar: View
    val percentText: TextView
    val dialog: KeyEvent.Callback

    /**
     * Used for the update and rollback dialogs: mode 0 runs the update branch of onClick and mode
     * 1 the rollback branch.
     */
    constructor(
        activity: MainActivity,
        actionButton: Button,
        laterButton: Button,
        progressLayout: LinearLayout,
        statusText: TextView,
        updateInfo: ReleaseInfo,
        progressBar: ProgressBar,
        percentText: TextView,
        dialog: Dialog,
        mode: Int
    ) {
        this.mode = mode
        this.activity = activity
        this.actionButton = actionButton
        this.laterButton = laterButton
        this.progressLayout = progressLayout
        this.statusText = statusText
        this.updateInfo = updateInfo
        this.progressBar = progressBar
        this.percentText = percentText
        this.dialog = dialog
    }

    /**
     * Debloat dialog: the six checkboxes pick which packages of the current match get disabled.
     */
    constructor(
        currentMatch: Ref.ObjectRef<MatchResult>,
        cleanup: CleanupOverlay,
        dialog: AlertDialog,
        box: CheckBox,
        box1: CheckBox,
        box2: CheckBox,
        box3: CheckBox,
        box4: CheckBox,
        box5: CheckBox
    ) {
        // This mapping must match the casts in onClick's else branch: currentMatch goes into
        // activity, cleanup into actionButton and the dialog into laterButton, and box to box5
        // fill progressLayout, statusText, percentText, updateInfo, progressBar and dialog in that
        // order.
        mode = 2
        this.activity = currentMatch
        actionButton = cleanup
        laterButton = dialog
        progressLayout = box
        statusText = box1
        percentText = box2
        updateInfo = box3
        progressBar = box4
        this.dialog = box5
    }

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val activity = this.activity as MainActivity
                val actionButton = this.actionButton as Button
                val laterButton = this.laterButton as Button
                val progressLayout = this.progressLayout as LinearLayout
                val updateInfo = this.updateInfo as ReleaseInfo
                val progressBar = this.progressBar as ProgressBar
                val dialog = this.dialog as Dialog
                activity.performClickFeedback()
                // Both buttons are disabled before the job launches, so another tap cannot start a
                // second download while this one runs.
                actionButton.isEnabled = false
                laterButton.isEnabled = false
                // Show progress bar
                progressLayout.visibility = View.VISIBLE
                statusText.text = "Connecting to GitHub..."
                // Running in lifecycleScope ties the job to the activity, so it is cancelled when
                // the activity is destroyed.
                activity.lifecycleScope.launch {
                    UpdateDownloadJob(activity, updateInfo, progressBar, percentText, statusText, actionButton, laterButton, progressLayout, dialog)
                }
            }
            // Same preparation as mode 0, but the stored release info drives RollbackDownloadJob
            // instead.
            1 -> {
                val activity = this.activity as MainActivity
                val actionButton = this.actionButton as Button
                val laterButton = this.laterButton as Button
                val progressLayout = this.progressLayout as LinearLayout
                val rollbackInfo = this.updateInfo as ReleaseInfo
                val progressBar = this.progressBar as ProgressBar
                val dialog = this.dialog as Dialog
                activity.performClickFeedback()
                actionButton.isEnabled = false
                laterButton.isEnabled = false
                // Show progress bar
                progressLayout.visibility = View.VISIBLE
                statusText.text = "Connecting to GitHub..."
                activity.lifecycleScope.launch {
                    RollbackDownloadJob(activity, rollbackInfo, progressBar, percentText, statusText, actionButton, laterButton, progressLayout, dialog)
                }
            }
            else -> {
                // currentMatch is a shared holder, so its element is read at click time and
                // reflects the match stored most recently, not the one present at construction.
                val currentMatch = this.activity as Ref.ObjectRef<*>
                val cleanup = this.actionButton as CleanupOverlay
                val alertDialog: Dialog = this.laterButton as AlertDialog
                // Get checkbox states
                val selections = CleanupOverlay.readSelections(
                    progressLayout as CheckBox,
                    statusText as CheckBox,
                    percentText as CheckBox,
                    updateInfo as CheckBox,
                    progressBar as CheckBox,
                    dialog as CheckBox
                )
                // Resolve the package list from the current match
                val pkgs = (currentMatch.element as MatchResult).collectPackages(selections)
                val context = cleanup.context
                // An empty list, e.g. with every box unchecked, only shows a toast and leaves the
                // dialog open so the selection can be changed.
                if (pkgs.isEmpty()) {
                    Toast.makeText(
                        context as Activity,
                        "No packages selected to disable.",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // Hand the packages to the debloat callback
                    cleanup.onDebloat(pkgs)

                    // The count comes from the list just handed over, e.g. four packages give "(4
                    // packages)".
                    Toast.makeText(
                        context as Activity,
                        "🚀 Dispatched Clean Your TV debloat (${pkgs.size} packages)!",
                        Toast.LENGTH_SHORT
                    ).show()

                    // The dialog closes only on this non-empty path, after the packages have been
                    // dispatched.
                    alertDialog.dismiss()
                }
            }
        }
    }
}
