package app.remote.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.adb.TvProcessItem
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref

suspend fun killProcesses(
    processes: List<TvProcessItem>, activity: MainActivity,
    progressBar: ProgressBar, originalApps: List<TvProcessItem>,
    appsRef: Ref.ObjectRef<List<TvProcessItem>>,
    searchBox: EditText, recyclerView: RecyclerView,
    emptyState: TextView, btnSelectAll: Button, btnKillSelected: Button,
    selectedCountLabel: TextView, searchProgress: ProgressBar,
    counterText: TextView, loadingSpinner: ProgressBar, emptyText: TextView
) {
    var killed = 0
    for (item in processes) {
        // Use the direct connection when available, otherwise go through the remote API
        val ok = if (activity.repo.isConnected()) activity.repo.killProcess(item.pid).getOrDefault(false)
        else activity.remoteApp.apiClient.sendSeekCommand(item.pid, item.name).getOrDefault(false)
        if (ok) killed++
    }
    progressBar.visibility = View.GONE
    Toast.makeText(activity, "Killed $killed process(es)", Toast.LENGTH_SHORT).show()
    MainActivity.loadBuildList(btnSelectAll, btnKillSelected, searchBox, progressBar, searchProgress, loadingSpinner, emptyState, selectedCountLabel, counterText, emptyText, recyclerView, activity, originalApps, appsRef)
}
