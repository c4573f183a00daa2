package app.plugins

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.selmelin.remote.R
import com.selmelin.remote.model.RemotePluginItem

/**
 * The TV plugin list: one card per plugin with its enable switch, a restart and an uninstall button.
 * The callbacks are PluginToggleHandler and PluginActionHandler (kind 0 restart, kind 1 uninstall).
 */
class PluginAdapter(
    private val onToggle: (RemotePluginItem, Boolean) -> Unit,
    private val onRestart: (RemotePluginItem) -> Unit,
    private val onUninstall: (RemotePluginItem) -> Unit,
) : RecyclerView.Adapter<PluginAdapter.Holder>() {
    val items: MutableList<RemotePluginItem> = mutableListOf()

    /** The card's views (its binding class keeps none, so they are looked up here). */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_plugin_name)
        val version: TextView = view.findViewById(R.id.tv_plugin_version)
        val statusText: TextView = view.findViewById(R.id.tv_plugin_status_text)
        val statusDesc: TextView = view.findViewById(R.id.tv_plugin_status_desc)
        val enabled: SwitchCompat = view.findViewById(R.id.switch_plugin_enabled)
        val restart: Button = view.findViewById(R.id.btn_connect_plugin)
        val uninstall: Button = view.findViewById(R.id.btn_plugin_settings)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_remote_plugin_card, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val b = holder
        b.name.text = item.name
        b.version.text = "v${item.version}"
        b.statusText.text = if (item.isEnabled) "Enabled" else "Disabled"
        b.statusDesc.text = item.description
        b.enabled.setOnCheckedChangeListener(null)
        b.enabled.isChecked = item.isEnabled
        b.enabled.setOnCheckedChangeListener { _, checked -> onToggle(item, checked) }
        b.restart.text = "Restart"
        b.restart.setOnClickListener { onRestart(item) }
        b.uninstall.text = "Uninstall"
        b.uninstall.setOnClickListener { onUninstall(item) }
    }
}
