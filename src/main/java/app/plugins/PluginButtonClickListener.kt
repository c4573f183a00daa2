/*
 * Button listener whose constructor kind picks the reaction. A kind of 0 launches
 * loadInstalledPlugins on the controller's scope, and any other value calls the controller's
 * refresh straight from the click.
 */
package app.plugins

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch

class PluginButtonClickListener(
    private val host: PluginListController,
    private val countView: TextView,
    private val loadingBar: ProgressBar,
    private val emptyLayout: LinearLayout,
    private val pluginList: RecyclerView,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                host.scope.launch {
                    loadInstalledPlugins(host, loadingBar, countView, emptyLayout, pluginList)
                }
            }
            else -> {
                // Unlike the kind 0 branch, no coroutine is started here.
                host.refresh(countView, loadingBar, emptyLayout, pluginList)
            }
        }
    }
}
