/*
 * Sends one request through the app's apiClient (fetchMeshPeers). When it succeeds, this wipes the
 * locally held crash report: the cached_crash_report preference, the caller's crashRef holder and
 * the crash log views, followed by a short toast. On failure nothing local changes, and the error
 * message goes to Logger. clearCrashLogs at the bottom builds a one-shot instance from the same
 * arguments and runs it.
 */
package app.remote.ui

import android.content.SharedPreferences
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.selmelin.remote.MainActivity
import com.selmelin.remote.RemoteApp
import app.compat.Logger
import kotlin.jvm.internal.Ref

/**
 * Holds only the references it is given. crashRef is a mutable holder shared with the caller, so
 * clearing it here is visible there.
 */
class ClearCrashLogs(
    private val preferences: SharedPreferences,
    private val clearButton: Button,
    private val refreshButton: Button,
    private val backButton: Button,
    private val logLayout: LinearLayout,
    private val statusLayout: LinearLayout,
    private val progressBar: ProgressBar,
    private val logScroll: ScrollView,
    private val statusText: TextView,
    private val memoryText: TextView,
    private val cpuText: TextView,
    private val uptimeText: TextView,
    private val activity: MainActivity,
    private val crashRef: Ref.ObjectRef<String?>
) {

    /**
     * Suspends while the request runs and then touches views and shows a toast, so it must resume
     * on the Android main thread.
     */
    suspend fun invoke() {
        // Falls back to the shared app instance when the activity's application is not a RemoteApp
        val app = activity.application as? RemoteApp
            ?: RemoteApp.application
        val apiClient = app.apiClient
        val result = apiClient.fetchMeshPeers()
        if (result.isSuccess) {
            // apply() writes the removal asynchronously. The in-memory copy in crashRef is cleared
            // right after, so both the stored and the held report go together.
            preferences.edit().remove("cached_crash_report").apply()
            crashRef.element = null
            MainActivity.Companion.resetCrashLogViews(progressBar, logLayout, logScroll, statusLayout, statusText, clearButton, refreshButton, backButton, memoryText, cpuText, uptimeText)
            Toast.makeText(activity, "Crash logs cleared", Toast.LENGTH_SHORT).show()
        }
        // A successful result carries no exception, so only the failure path reaches the log call.
        result.exceptionOrNull()?.let { error ->
            Logger.log("Failed to clear logs on TV: ", error.message, activity, 0)
        }
    }
}

/** The name CrashReportDialogListener uses for one [ClearCrashLogs] run. */
suspend fun clearCrashLogs(
    preferences: SharedPreferences, clearButton: Button, refreshButton: Button, backButton: Button,
    logLayout: LinearLayout, statusLayout: LinearLayout, progressBar: ProgressBar, logScroll: ScrollView,
    statusText: TextView, memoryText: TextView, cpuText: TextView, uptimeText: TextView,
    activity: MainActivity, crashRef: Ref.ObjectRef<String?>,
) = ClearCrashLogs(
    preferences, clearButton, refreshButton, backButton, logLayout, statusLayout, progressBar, logScroll,
    statusText, memoryText, cpuText, uptimeText, activity, crashRef,
).invoke()
