package app.remote.ui

import com.selmelin.remote.MainActivity

/**
 * Sends the activity's current filter value to the TV; the result is ignored.
 */
suspend fun ScreenTimeLoader(activity: MainActivity) {
    // filterValue is read at call time; the second argument is always null and the returned result
    // is not checked.
    activity.remoteApp.apiClient.togglePluginOverlay(activity.filterValue, null)
}
