package app.plugins

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bridge.Dialog2
import app.tv.remote.TvApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PluginListController(
    private val context: Context,
    private val scope: CoroutineScope,
    private val repository: TvApiClient,
) {
    var job: Dialog2? = null
    var adapter: PluginAdapter? = null

    /**
     * Shows the loading bar at once, then loads in the background. Returns before the list is
     * loaded.
     */
    fun refresh(
        pluginsCountView: TextView,
        loadingBar: ProgressBar,
        emptyLayout: LinearLayout,
        pluginsList: RecyclerView,
    ) {
        loadingBar.visibility = View.VISIBLE
        // The loader runs in the controller's scope, so it stops if that scope is cancelled.
        scope.launch { InstalledPluginsLoader(emptyLayout, loadingBar, pluginsCountView, pluginsList, this@PluginListController)() }
    }

    fun getContext(): Context {
        return context
    }

    fun getRepository(): TvApiClient {
        return repository
    }
}
