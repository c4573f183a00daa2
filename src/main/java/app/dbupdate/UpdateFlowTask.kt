/*
 * Runs a forced database update off the main thread, then passes the result and the dialog's views
 * to UpdateStatusUi on the main thread. The update runs on Dispatchers.IO because the HTTP request
 * blocks. The views are touched only after the switch to Dispatchers.Main.
 */
package app.dbupdate

import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.ui2.CleanupOverlay
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateFlowTask(
    private val dialogContext: CleanupOverlay,
    private val updateButton: Button,
    private val progressBar: ProgressBar,
    private val resultHolder: Ref.ObjectRef<Any?>,
    private val manufacturerView: TextView,
    private val modelView: TextView,
    private val productView: TextView,
    private val boardView: TextView,
    private val detailView: TextView,
    private val detailLayout: LinearLayout,
    private val statusView: TextView,
    private val summaryView: TextView,
    private val checkBoxOne: CheckBox,
    private val checkBoxTwo: CheckBox,
    private val checkBoxThree: CheckBox,
    private val checkBoxFour: CheckBox,
    private val checkBoxFive: CheckBox,
    private val checkBoxSix: CheckBox
) {

    suspend fun run() {
        // If location holds some other type, the cast throws before any request is made.
        val cache = dialogContext.location as ProfileDatabaseStore
        val updateResult = withContext(Dispatchers.IO) {
            // forceCheck true skips If-None-Match and If-Modified-Since, so the server is not
            // asked for a 304. The request can still be refused if another check is running.
            DatabaseUpdateTask(cache, true).execute()
        }

        withContext(Dispatchers.Main) {
            UpdateStatusUi(
                updateButton,
                progressBar,
                resultHolder,
                dialogContext,
                updateResult,
                manufacturerView,
                modelView,
                productView,
                boardView,
                detailView,
                detailLayout,
                statusView,
                summaryView,
                checkBoxOne,
                checkBoxTwo,
                checkBoxThree,
                checkBoxFour,
                checkBoxFive,
                checkBoxSix
            ).render()
        }
    }
}
