package app.remote.ui

import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import app.tv.remote.CrashLogFetcher
import com.selmelin.remote.MainActivity
import com.selmelin.remote.RemoteApp
import java.text.DateFormat
import java.util.Date
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the TV's latest crash log into the diagnostics dialog and caches it. A blank log means no
 * crash is recorded; on a failed request the cached report, if any, stays on screen.
 */
class CrashReportLoadCoroutine(
    private val prefs: SharedPreferences,
    private val firstButton: Button,
    private val secondButton: Button,
    private val thirdButton: Button,
    private val summaryArea: LinearLayout,
    private val detailsArea: LinearLayout,
    private val progressBar: ProgressBar,
    private val scrollTrace: ScrollView,
    private val statusText: TextView,
    private val subtitleText: TextView,
    private val timestampText: TextView,
    private val detailsText: TextView,
    private val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val crashReport: Ref.ObjectRef<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        progressBar.visibility = View.VISIBLE
        crashReport.element?.let { show(it, cached = true) }
        val app = activity.application as? RemoteApp ?: RemoteApp.application
        val result = CrashLogFetcher(app.apiClient).fetch()
        progressBar.visibility = View.GONE
        result.onSuccess { log ->
            if (log.isBlank()) {
                prefs.edit().remove("cached_crash_report").apply()
                crashReport.element = null
                MainActivity.resetCrashLogViews(
                    progressBar, summaryArea, scrollTrace, detailsArea, statusText,
                    firstButton, secondButton, thirdButton, subtitleText, timestampText, detailsText,
                )
            } else {
                prefs.edit().putString("cached_crash_report", log).putLong("cached_crash_time", System.currentTimeMillis()).apply()
                crashReport.element = log
                show(log, cached = false)
            }
        }.onFailure { e ->
            if (crashReport.element == null) {
                statusText.text = "Could not reach the TV"
                subtitleText.text = e.message ?: "Request failed"
                thirdButton.isEnabled = false
            } else {
                subtitleText.text = "Showing the saved report (TV unreachable: ${e.message})"
            }
        }
    }

    private fun show(log: String, cached: Boolean) {
        val lines = log.lines().filter { it.isNotBlank() }
        statusText.text = "⚠ TV crash report"
        subtitleText.text = lines.firstOrNull { it.contains("Exception") || it.contains("Error") } ?: lines.firstOrNull() ?: ""
        val at = prefs.getLong("cached_crash_time", 0L)
        timestampText.text = if (cached && at > 0) "Saved " + DateFormat.getDateTimeInstance().format(Date(at)) else "Read from the TV just now"
        detailsText.text = log
        summaryArea.visibility = View.VISIBLE
        detailsArea.visibility = View.VISIBLE
        scrollTrace.visibility = View.VISIBLE
        firstButton.isEnabled = true
        secondButton.isEnabled = true
        thirdButton.isEnabled = true
    }
}
