/*
 * Loads the installed-apps list through the API client and shows it in the recycler. On success
 * both the activity's list and the auth store's cache get the new apps, and a fresh adapter is
 * built and published through the shared reference so that later block and unblock actions can
 * reach it. An empty result or a failure shows the empty text instead, and a failure keeps the
 * previous list and cache.
 */
package app.remote.ui

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.remote.adapter.TvAppAdapter
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

suspend fun loadInstalledApps(
    activity: MainActivity,
    progressBar: ProgressBar,
    appEmptyText: TextView,
    appRecycler: RecyclerView,
    appAdapter: Ref.ObjectRef<TvAppAdapter?>,
    blockedApps: MutableSet<String>,
    appBlockStatusText: TextView
) {
    val result = activity.remoteApp.apiClient.clearRouterCache()
    progressBar.setVisibility(View.GONE)
    result.onSuccess { apiResponses ->
        activity.mutableInstalledApps.clear()
        activity.mutableInstalledApps.addAll(apiResponses)
        activity.remoteApp.authStore.cacheInstalledApps(apiResponses)
        if (apiResponses.isNotEmpty()) {
            appEmptyText.setVisibility(View.GONE)
            appRecycler.setVisibility(View.VISIBLE)
            // Each toggle in the adapter launches its own SetAppBlockedAction in the activity's
            // scope, passing the same blockedApps set and status text that the adapter was built
            // with.
            val adapter = TvAppAdapter(apiResponses, blockedApps,
                { app, block -> activity.lifecycleScope.launch { SetAppBlockedAction(block, activity, app, "", blockedApps, appBlockStatusText, appAdapter).run() } })
            appAdapter.element = adapter
            appRecycler.setAdapter(adapter)
        } else {
            appEmptyText.setVisibility(View.VISIBLE)
            appRecycler.setVisibility(View.GONE)
        }
    }.onFailure {
        appEmptyText.setVisibility(View.VISIBLE)
        appRecycler.setVisibility(View.GONE)
    }
}
