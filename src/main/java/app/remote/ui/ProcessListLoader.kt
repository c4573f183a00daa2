/*
 * Refreshes the process list from ADB when it is connected and from the remote API otherwise,
 * then, with ADB only, reads CPU and RAM load into the bars. On success the list is replaced,
 * handed to the filterable adapter and filtered by the current search text. A failure is only
 * reported through Logger, which leaves the list and views as they were. The spinner is hidden in
 * both cases.
 */
package app.remote.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.compat.Logger
import app.remote.adapter.FilterableDeviceAdapter
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref

suspend fun loadProcessList(
    activity: MainActivity,
    progressBar: ProgressBar,
    processList: MutableList<Any>,
    processAdapterRef: Ref.ObjectRef<FilterableDeviceAdapter?>,
    processSearchInput: EditText,
    processRecycler: RecyclerView,
    processEmptyText: TextView,
    killSelectedButton: Button,
    forceStopButton: Button,
    processMemoryInfoText: TextView,
    processMemoryProgressBar: ProgressBar,
    cpuLoadText: TextView,
    cpuLoadProgressBar: ProgressBar,
    processCountText: TextView
) {
    // Prefer the local ADB connection, fall back to the remote API
    val result = if (activity.adbManager.isConnected()) {
        activity.adbManager.queryDevice()
    } else {
        activity.remoteApp.apiClient.loadMeshStatus()
    }
    progressBar.setVisibility(View.GONE)
    result.onSuccess { processes ->
        processList.clear()
        processList.addAll(processes)
        // The adapter is a lateinit captured by the caller
        val adapter = processAdapterRef.element
            ?: throw UninitializedPropertyAccessException("lateinit property processesAdapter has not been initialized")
        adapter.allItems = processList
        // Reapplying the typed query keeps the visible rows consistent with the search box after
        // the new items arrive.
        adapter.filter(processSearchInput.getText().toString())
        processRecycler.setVisibility(View.VISIBLE)
        processEmptyText.setVisibility(if (processList.isEmpty()) View.VISIBLE else View.GONE)
        MainActivity.updateKillFreezeLabels(processAdapterRef, killSelectedButton, forceStopButton)
    }.onFailure { e ->
        Logger.report("Failed to list processes: ", e.message, activity, 0)
    }
    // The connection is checked again because it can change while the earlier call was suspended;
    // the usage read runs whether or not the list fetch succeeded.
    if (!activity.adbManager.isConnected()) {
        return
    }
    activity.adbManager.connect().onSuccess { usage ->
        val (cpuPercent, ramPercent) = usage
        // toInt() drops any fraction, and the used and total RAM are passed as 0; a failed usage
        // read leaves the bars unchanged.
        MainActivity.updateProgressBars(processMemoryInfoText, processMemoryProgressBar, cpuLoadText, cpuLoadProgressBar, processCountText,
            cpuPercent.toInt(), ramPercent.toInt(), 0, 0)
    }
}
