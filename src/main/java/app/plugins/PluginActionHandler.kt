/*
 * Turns a click on a plugin item into one of two actions, chosen by the constructor's kind. A kind
 * of 0 launches a restart on the controller's scope. Any other value opens a confirmation dialog
 * whose Uninstall button starts the removal. The view references are passed along so either action
 * can refresh the list afterwards.
 */
package app.plugins

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmelin.remote.model.RemotePluginItem
import kotlinx.coroutines.launch
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class PluginActionHandler(private val host: PluginListController, private val countView: TextView, private val loadingBar: ProgressBar, private val emptyLayout: LinearLayout, private val pluginList: RecyclerView, private val kind: Int) : (RemotePluginItem) -> Unit {
    override fun invoke(item: RemotePluginItem) {
        when (kind) {
            0 -> {
                host.scope.launch {
                    restartPluginAction(host, item, countView, loadingBar, emptyLayout, pluginList)
                }
            }
            else -> {
                val builder = MaterialAlertDialogBuilder(host.context)
                builder.setTitle("Uninstall Plugin")
                builder.setMessage("Are you sure you want to uninstall '${item.name}' from Lumora TV?")
                builder.setPositiveButton("Uninstall", UninstallConfirmListener(host, item, countView, loadingBar, emptyLayout, pluginList))
                // A null listener lets Cancel simply dismiss the dialog with nothing launched.
                builder.setNegativeButton("Cancel", null)
                builder.show()
            }
        }
    }
}
