/*
 * Asks the TV to restart its plugins with one remote action, then shows a toast and reloads the
 * list.
 */
package app.plugins

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView

// --- Restart All Plugins ---
class RestartPluginsAction(
    private val emptyLayout: LinearLayout,
    private val loadingBar: ProgressBar,
    private val pluginsCountView: TextView,
    private val pluginsList: RecyclerView,
    private val controller: PluginListController,
) {
    suspend operator fun invoke() {
        // The call's return value is not inspected, so the toast and refresh follow whenever this
        // suspend call returns without throwing.
        controller.getRepository().sendRemoteAction("RESTART_ALL_PLUGINS", null)
        Toast.makeText(controller.getContext(), "🔄 Restarted all plugins on TV", Toast.LENGTH_SHORT).show()
        controller.refresh(pluginsCountView, loadingBar, emptyLayout, pluginsList)
    }
}
