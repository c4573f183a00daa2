/*
 * Fetches the installed apps and the device metrics in one call, then refreshes the shared app
 * list, its adapter, the count and close labels and the CPU/RAM bars. The spinner is hidden before
 * the result is examined, so it disappears on success and failure alike. A failure leaves the list
 * and adapter as they were and puts the exception message into the close text instead.
 */
package app.remote.ui

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import app.remote.adapter.BackgroundAppAdapter
import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.BackgroundAppInfo
import kotlin.jvm.internal.Ref

suspend fun loadAppList(
    activity: MainActivity,
    progressBar: ProgressBar,
    appList: MutableList<BackgroundAppInfo>,
    appLauncherAdapter: Ref.ObjectRef<BackgroundAppAdapter?>,
    appLauncherCountText: TextView,
    closeSelectedText: TextView,
    refreshAppLaunchersButton: Button,
    autoKillCheckbox: CheckBox,
    cpubar: TextView,
    cpubar2: ProgressBar,
    rambar: TextView,
    rambar2: ProgressBar,
    rambar3: TextView
) {
    val result = activity.remoteApp.apiClient.getInstalledAppsWithStatus()
    progressBar.setVisibility(View.GONE)
    result.onSuccess { statusResponse ->
        appList.clear()
        appList.addAll(statusResponse.apps)
        // The adapter is a lateinit captured by the caller
        val bgAdapter = appLauncherAdapter.element
            ?: throw UninitializedPropertyAccessException("lateinit property appsAdapter has not been initialized")
        bgAdapter.items = appList
        bgAdapter.notifyDataSetChanged()
        appLauncherCountText.setText("${appList.size} Apps")
        // The same text view carries the error message on failure, so here it is shown for an
        // empty list and hidden when apps arrived.
        closeSelectedText.setVisibility(if (appList.isEmpty()) View.VISIBLE else View.GONE)
        MainActivity.updateCloseSelectedLabel(appList, refreshAppLaunchersButton, autoKillCheckbox)
        val metrics = statusResponse.metrics
        // The metrics come from the same response, so the bars change only when the app fetch
        // succeeded.
        MainActivity.updateProgressBars(cpubar, cpubar2, rambar, rambar2, rambar3,
            metrics.cpuPercent, metrics.ramPercent, metrics.usedRamMb, metrics.totalRamMb)
    }.onFailure { exception ->
        closeSelectedText.setVisibility(View.VISIBLE)
        closeSelectedText.setText("Error fetching apps:\n${exception.message}")
    }
}
