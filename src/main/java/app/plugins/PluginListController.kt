/*
 * Bundles the context, coroutine scope and TV client that the plugin actions share. It offers a
 * single refresh entry point that reloads the installed-plugin list into views the caller
 * supplies.
 */
package app.plugins

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog as Dialog2
import app.tv.remote.TvApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PluginListController(
    @JvmField val context: Context,
    val scope: CoroutineScope,
    @JvmField val repository: TvApiClient,
) {
    var job: Dialog2? = null
    var adapter: PluginAdapter? = null

    fun refresh(
        pluginsCountView: TextView,
        loadingBar: ProgressBar,
        emptyLayout: LinearLayout,
        pluginsList: RecyclerView,
    ) {
        // Set synchronously before the coroutine starts, so the spinner appears at once. The
        // launched loadInstalledPlugins receives the same views and the controller itself.
        loadingBar.visibility = View.VISIBLE
        scope.launch { loadInstalledPlugins(this@PluginListController, loadingBar, pluginsCountView, emptyLayout, pluginsList) }
    }

    fun getContext(): Context {
        return context
    }

    fun getRepository(): TvApiClient {
        return repository
    }
}
