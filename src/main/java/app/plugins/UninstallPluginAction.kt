/*
 * Sends the plugin's id through the client's sendOpenUrl call, reports success or failure in a
 * short toast, and reloads the list.
 */
package app.plugins

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.selmelin.remote.model.RemotePluginItem

// --- Uninstall plugin ---
class UninstallPluginAction(
    private val controller: PluginListController,
    private val plugin: RemotePluginItem,
    private val pluginsCountView: TextView,
    private val loadingBar: ProgressBar,
    private val emptyLayout: LinearLayout,
    private val pluginsList: RecyclerView,
) {
    suspend operator fun invoke() {
        val pluginId = plugin.id
        val result = controller.getRepository().sendOpenUrl(pluginId)

        // Only the Result's success flag is checked; the failure's exception is not shown to the
        // user.
        if (result.isSuccess) {
            Toast.makeText(controller.getContext(), "🗑️ '${plugin.name}' uninstalled", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(controller.getContext(), "Failed to uninstall plugin", Toast.LENGTH_SHORT).show()
        }
        // Runs after either outcome, so the list is reloaded whether or not the request succeeded.
        controller.refresh(pluginsCountView, loadingBar, emptyLayout, pluginsList)
    }
}
