/*
 * Callback for a plugin's enable switch that launches togglePluginAction on the controller's scope
 * with the plugin and its new state. It passes the list views along so the action can refresh
 * them.
 */
package app.plugins

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmelin.remote.model.RemotePluginItem
import kotlinx.coroutines.launch

class PluginToggleHandler(private val host: PluginListController, private val countView: TextView, private val loadingBar: ProgressBar, private val emptyLayout: LinearLayout, private val pluginList: RecyclerView) : (RemotePluginItem, Boolean) -> Unit {
    override fun invoke(plugin: RemotePluginItem, enabled: Boolean) {
        // Each call starts its own coroutine, so quick repeated toggles are not serialised here.
        host.scope.launch {
            togglePluginAction(host, plugin, enabled, countView, loadingBar, emptyLayout, pluginList)
        }
    }
}
