/*
 * Starts the TorrServer on its configured port from an IO thread and returns the starter's result
 * as is.
 */
package app.catalog.ui

import app.torrent.TorrServerClient
import app.torrent.TorrServerStarter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StreamPanel.ProxyServerStartCoroutine(): Result<String?> =
    withContext(Dispatchers.IO) { TorrServerStarter.start(TorrServerClient.serverPort, context) }
