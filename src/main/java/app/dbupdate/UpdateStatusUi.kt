package app.dbupdate

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import app.bridge.CompatHolder
import app.ui2.CleanupOverlay
import com.selmelin.remote.model.TvInfo
import kotlin.jvm.internal.Ref

/**
 * Applies a finished update result to the dialog. Touches views, so it must run on the main
 * thread.
 */
class UpdateStatusUi(
    private val updateButton: Button,
    private val progressBar: ProgressBar,
    private val resultHolder: Ref.ObjectRef<Any?>,
    private val dialogContext: CleanupOverlay,
    private val updateResult: UpdateState,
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

    fun render() {
        // The button comes back and the spinner hides on every outcome, errors included.
        updateButton.visibility = View.VISIBLE
        progressBar.visibility = View.GONE

        CleanupOverlay.bindDatabaseStatus(
            manufacturerView,
            dialogContext,
            modelView
        )

        // The profile is resolved again because the database may have just changed. bindTvInfo and
        // bindCleanReady read resultHolder, so it must be set before they run.
        val detector = dialogContext.tempLocation as CompatHolder
        val tvInfo = dialogContext.titleView as TvInfo?
        resultHolder.element = CompatHolder.resolveDeviceProfile(detector,
            tvInfo?.manufacturer,
            tvInfo?.model,
            tvInfo?.product,
            tvInfo?.board
        )

        CleanupOverlay.bindTvInfo(
            dialogContext,
            resultHolder,
            productView,
            boardView,
            detailView,
            detailLayout,
            statusView
        )
        CleanupOverlay.bindCleanReady(
            resultHolder,
            summaryView,
            checkBoxOne,
            checkBoxTwo,
            checkBoxThree,
            checkBoxFour,
            checkBoxFive,
            checkBoxSix
        )

        when (updateResult) {
            is UpdatedState -> {
                Toast.makeText(
                    dialogContext.context as Activity,
                    "🎉 Updated to Database v${updateResult.version} (${updateResult.totalModels} models)!",
                    Toast.LENGTH_LONG
                ).show()
            }
            is UpToDateState -> {
                // Nothing was downloaded, so the count comes from the database the store already
                // holds.
                val count = (dialogContext.location as ProfileDatabaseStore).database.totalModels
                Toast.makeText(
                    dialogContext.context as Activity,
                    "✓ Database is up to date ($count models).",
                    Toast.LENGTH_SHORT
                ).show()
            }
            is ErrorState -> {
                // On error the bindings above still use whatever database the store held before
                // the check.
                Toast.makeText(
                    dialogContext.context as Activity,
                    "Update notice: ${updateResult.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
