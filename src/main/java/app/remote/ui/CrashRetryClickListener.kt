package app.remote.ui

import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref

/** The diagnostics dialog's clear button: asks first, then clears through [CrashReportDialogListener]. */
class CrashRetryClickListener(
    private val activity: MainActivity,
    private val prefs: SharedPreferences,
    private val crashReport: Ref.ObjectRef<String?>,
    private val progressBar: ProgressBar,
    private val summaryArea: LinearLayout,
    private val scrollTrace: ScrollView,
    private val detailsArea: LinearLayout,
    private val statusText: TextView,
    private val firstButton: Button,
    private val secondButton: Button,
    private val thirdButton: Button,
    private val subtitleText: TextView,
    private val timestampText: TextView,
    private val detailsText: TextView,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        MainActivity.performClickFeedback(activity)
        MaterialAlertDialogBuilder(activity)
            .setTitle("Clear TV crash logs?")
            .setMessage("The crash reports stored on the TV and the copy on this phone are deleted.")
            .setPositiveButton(
                "Clear",
                CrashReportDialogListener(
                    activity, prefs, crashReport, progressBar, summaryArea, scrollTrace, detailsArea, statusText,
                    firstButton, secondButton, thirdButton, subtitleText, timestampText, detailsText,
                ),
            )
            .setNegativeButton("Cancel", null)
            .show()
    }
}
