/*
 * Asks the TV, through the app's API client, to toggle the plugin overlay for the activity's
 * current filter value, and shows a short toast only when the call succeeds.
 */
package app.remote.ui

import android.widget.Toast
import com.selmelin.remote.MainActivity

class PluginSidebarToggler(
    private val activity: MainActivity,
) {
    suspend fun toggle() {
        val result = activity.remoteApp.apiClient.togglePluginOverlay(
            pluginId = activity.filterValue,
            pluginName = null,
        )
        if (result.isSuccess) {
            Toast.makeText(
                activity,
                "\uD83E\uDDE9 Toggled Plugin Side Bar on TV",
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
