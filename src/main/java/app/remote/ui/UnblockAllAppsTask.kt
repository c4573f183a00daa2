/*
 * Sends an empty list with the entered PIN through the API client. Only on success are the local
 * set, the stored cache and the adapter's set emptied, followed by a label reset, a launcher
 * refresh and a toast.
 */
package app.remote.ui

import android.widget.TextView
import android.widget.Toast
import app.remote.adapter.TvAppAdapter
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref

suspend fun unblockAllApps(
    activity: MainActivity,
    pin: String,
    blockedApps: MutableSet<String>,
    appAdapter: Ref.ObjectRef<TvAppAdapter?>,
    appBlockStatusText: TextView
) {
    val result = activity.remoteApp.apiClient.sendWithCallback(emptyList(), pin)
    result.onSuccess {
        blockedApps.clear()
        val store = activity.remoteApp.authStore
        store.setCachedBlockedApps(emptySet())
        // The adapter reference may still be null, in which case only the stored state is cleared.
        val adapter = appAdapter.element
        if (adapter != null) {
            adapter.blockedApps = emptySet()
            adapter.notifyDataSetChanged()
        }
        appBlockStatusText.setText("BLOCKED APPS (0 ACTIVE)")
        activity.refreshAppLaunchers()
        Toast.makeText(activity, "All apps unblocked", Toast.LENGTH_SHORT).show()
    }
}
