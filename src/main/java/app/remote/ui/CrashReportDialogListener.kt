/*
 * Turns a dialog button click into a coroutine that clears the stored crash logs. The listener
 * holds only the preferences, the crash-stack reference and the dialog's views, and it hands all
 * of them unchanged to clearCrashLogs, which does the work. The clicked button and the dialog are
 * not inspected.
 */
package app.remote.ui

import android.content.DialogInterface
import android.content.SharedPreferences
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

class CrashReportDialogListener(
    private val activity: MainActivity,
    private val sharedPrefs: SharedPreferences,
    private val crashStackRef: Ref.ObjectRef<String?>,
    private val dialogLoader: ProgressBar,
    private val crashContentLayout: LinearLayout,
    private val crashScrollView: ScrollView,
    private val buttonLayout: LinearLayout,
    private val dialogTitle: TextView,
    private val shareButton: Button,
    private val okButton: Button,
    private val clearButton: Button,
    private val errorMessage: TextView,
    private val errorDetails: TextView,
    private val footerView: TextView
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Launched in the activity's lifecycleScope, so the clearing is cancelled if the activity
        // is destroyed first, and onClick returns at once without waiting for it.
        activity.lifecycleScope.launch {
            clearCrashLogs(sharedPrefs, shareButton, okButton, clearButton, crashContentLayout,
                buttonLayout, dialogLoader, crashScrollView, dialogTitle, errorMessage,
                errorDetails, footerView, activity, crashStackRef)
        }
    }
}
