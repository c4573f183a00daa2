/*
 * Sends the plugin id and requested enabled state through the repository and toasts only on
 * failure. It then refreshes the list whatever the outcome.
 */
package app.plugins

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.selmelin.remote.model.RemotePluginItem

suspend fun togglePluginAction(host: PluginListController, plugin: RemotePluginItem, enabled: Boolean, countView: TextView, loadingBar: ProgressBar, emptyLayout: LinearLayout, pluginList: RecyclerView) {
    host.repository.sendRequestedUrl(plugin.id, enabled).onFailure {
        Toast.makeText(host.context, "Failed to toggle plugin", Toast.LENGTH_SHORT).show()
    }
    // Reached on both outcomes, because the failure handler only shows a toast and does not
    // return.
    host.refresh(countView, loadingBar, emptyLayout, pluginList)
}
