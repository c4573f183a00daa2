/*
 * Calls the repository's fetchDiscoveryInfo with the plugin id and toasts success as a restart or
 * shows a failure message. It then refreshes the list.
 */
package app.plugins

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.selmelin.remote.model.RemotePluginItem

suspend fun restartPluginAction(host: PluginListController, plugin: RemotePluginItem, countView: TextView, loadingBar: ProgressBar, emptyLayout: LinearLayout, pluginList: RecyclerView) {
    host.repository.fetchDiscoveryInfo(plugin.id).onSuccess {
        Toast.makeText(host.context, "🔄 Restarted '${plugin.name}' on TV", Toast.LENGTH_SHORT).show()
    }.onFailure {
        Toast.makeText(host.context, "Failed to restart plugin", Toast.LENGTH_SHORT).show()
    }
    // This sits outside both result callbacks, so the refresh runs after success and failure
    // alike.
    host.refresh(countView, loadingBar, emptyLayout, pluginList)
}
