package app.remote.ui

import com.selmelin.remote.MainActivity

suspend fun MainActivity.loadInstalledApps() {
    val api = remoteApp.apiClient
    val result = api.clearRouterCache()
    result.onSuccess { apps ->
        appsDirty = true
        if (apps.isNotEmpty()) {
            installedApps = ArrayList(apps)
            remoteApp.authStore.saveCachedInstalledApps(apps)
        }
        refreshAppLaunchers()
    }.onFailure {
        // Fall back to the cached list when nothing is loaded yet
        if (installedApps.isEmpty()) {
            val cached = remoteApp.authStore.getCachedInstalledApps()
            if (cached.isNotEmpty()) installedApps = ArrayList(cached)
        }
        refreshAppLaunchers()
    }
}
