package app.remote.ui

import android.widget.Toast
import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.RemotePluginItem

// The TV plugin sidebar and provider selector as MainActivityClickListener and ClickActionListener name them.

/** MainActivityClickListener's else branch: shows or hides the TV's plugin sidebar for the picked plugin. */
suspend fun togglePluginSidebar(activity: MainActivity) = PluginSidebarToggler(activity).toggle()

/** ClickActionListener 8: the picked provider is shown on the chip and selected in the TV's plugin overlay. */
suspend fun pluginSyncTask(activity: MainActivity, item: RemotePluginItem) {
    activity.filterLabel = item.name
    activity.updateFilterChip()
    activity.remoteApp.apiClient.selectPluginOverlay(item.id, item.name)
        .onFailure { Toast.makeText(activity, "Could not select ${item.name} on TV: ${it.message}", Toast.LENGTH_SHORT).show() }
}
