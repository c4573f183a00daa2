/*
 * Positive-button handler for the uninstall dialog. Each click launches a coroutine on the
 * controller's scope that builds an UninstallPluginAction from the stored plugin and views and
 * invokes it at once.
 */
package app.plugins

import android.content.DialogInterface
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmelin.remote.model.RemotePluginItem
import kotlinx.coroutines.launch

class UninstallConfirmListener(private val host: PluginListController, private val plugin: RemotePluginItem, private val countView: TextView, private val loadingBar: ProgressBar, private val emptyLayout: LinearLayout, private val pluginList: RecyclerView) : DialogInterface.OnClickListener {
    /**
     * The dialog and which arguments are ignored because this listener is attached only to the
     * Uninstall button.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        host.scope.launch {
            UninstallPluginAction(host, plugin, countView, loadingBar, emptyLayout, pluginList)()
        }
    }
}
