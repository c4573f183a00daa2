/*
 * Fetches the plugin list through the controller's repository, then hides the loading bar, sets
 * the count label and shows either the empty layout or the list. It then replaces the adapter's
 * items with the result. On failure it only hides the loading bar and shows a toast.
 */
package app.plugins

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView

suspend fun loadInstalledPlugins(host: PluginListController, loadingBar: ProgressBar, countView: TextView, emptyLayout: LinearLayout, pluginList: RecyclerView) {
    host.repository.fetchPlugins().onSuccess { plugins ->
        loadingBar.visibility = View.GONE
        countView.text = "INSTALLED ON TV (${plugins.size})"
        if (plugins.isEmpty()) {
            emptyLayout.visibility = View.VISIBLE
            pluginList.visibility = View.GONE
        } else {
            emptyLayout.visibility = View.GONE
            pluginList.visibility = View.VISIBLE
        }
        // With no adapter yet, the views above are still updated but no items are loaded.
        val adapter = host.adapter ?: return@onSuccess
        adapter.items.clear()
        adapter.items.addAll(plugins)
        adapter.notifyDataSetChanged()
    }.onFailure {
        loadingBar.visibility = View.GONE
        Toast.makeText(host.context, "Could not load plugins from TV", Toast.LENGTH_SHORT).show()
    }
}
