package app.remote.ui

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.update.ReleaseInfo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref

/**
 * The rollback dialog's version picker: lists the older releases, and the one picked becomes the dialog's release
 * (selected, then MainActivity.bindRollbackItem with the same views).
 */
class ActionClickListener5(
    private val actionButton: Button,
    private val cancelButton: Button,
    private val progressLayout: LinearLayout,
    private val progressBar: ProgressBar,
    private val detailsView: TextView,
    private val versionView: TextView,
    private val notesView: TextView,
    private val statusView: TextView,
    private val percentView: TextView,
    private val dialog: AlertDialog,
    private val activity: MainActivity,
    private val releases: List<ReleaseInfo>,
    private val selected: Ref.IntRef,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        MainActivity.performClickFeedback(activity)
        val labels = releases.map { (if (it.isExperimental) "🧪 " else "") + "v${it.version} · ${it.name}" }.toTypedArray<CharSequence>()
        MaterialAlertDialogBuilder(activity)
            .setTitle("Choose a version")
            .setSingleChoiceItems(labels, selected.element) { picker, which ->
                selected.element = which
                MainActivity.bindRollbackItem(
                    actionButton, cancelButton, progressLayout, progressBar, detailsView, versionView, notesView,
                    statusView, percentView, dialog, activity, releases, selected,
                )
                picker.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
