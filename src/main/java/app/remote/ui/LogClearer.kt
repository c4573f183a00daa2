/*
 * Turns the auto-approve setting on or off through the app's API client and, if the call succeeds,
 * redraws the standby report and domain list. The shared Ref.ObjectRef fields connect it to the
 * caller: it writes the new report into reportRef and an empty list into policyRef. It then passes
 * those refs and the views to MainActivity's static render helpers. If the call fails, it logs the
 * error message and calls MainActivity.invokeWith on errorRef. clear() suspends, so it must run
 * inside a coroutine.
 */
package app.remote.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.compat.Logger
import com.selmelin.remote.MainActivity
import com.selmelin.remote.RemoteApp
import com.selmelin.remote.model.StandbyReportResponse
import kotlin.jvm.internal.Ref

class LogClearer(
    private val activity: MainActivity,
    private val autoApprove: Boolean,
    private val reportRef: Ref.ObjectRef<StandbyReportResponse?>,
    private val policyRef: Ref.ObjectRef<Any?>,
    private val statusView: TextView,
    private val divider: View,
    private val pingsView: TextView,
    private val blockedView: TextView,
    private val dnsView: TextView,
    private val cacheView: TextView,
    private val logView: TextView,
    private val ipView: TextView,
    private val countView: TextView,
    private val totalView: TextView,
    private val summaryLayout: LinearLayout,
    private val footerView: TextView,
    private val statusRef: Ref.ObjectRef<Any?>,
    private val statsRef: Ref.ObjectRef<Any?>,
    private val clearedRef: Ref.ObjectRef<Any?>,
    private val errorRef: Ref.ObjectRef<Any?>,
) {
    suspend fun clear() {
        // Falls back to RemoteApp.application when the activity's application is not a
        // RemoteApp.
        val app = activity.application as? RemoteApp ?: RemoteApp.application
        val result = app.apiClient.setAutoApprove(autoApprove)
        if (result.isSuccess) {
            val report = result.getOrNull() as StandbyReportResponse
            Toast.makeText(activity, "Domain log cleared. Blocked pings count preserved.", Toast.LENGTH_SHORT).show()
            // The report is stored in the shared ref so that any holder of the same ObjectRef sees
            // it before the views are rebound from it.
            reportRef.element = report
            MainActivity.bindStandbyReport(
                activity, autoApprove, statusView, divider, pingsView, blockedView,
                dnsView, cacheView, logView, ipView, countView, totalView, report,
            )
            // The list is reset to empty before renderDomainRows, which is handed this same ref,
            // is called.
            policyRef.element = emptyList<Any>()
            MainActivity.renderDomainRows(
                summaryLayout, footerView, activity, policyRef, statusRef, statsRef,
                clearedRef, errorRef, autoApprove,
            )
        }
        // A Kotlin Result holds an exception only when it failed, so this branch and the success
        // branch above never both run for one call.
        val error = result.exceptionOrNull()
        if (error != null) {
            Logger.error("Could not clear log: ", error.message, activity, 0)
            MainActivity.invokeWith(errorRef, true)
        }
    }
}
