/*
 * Starts a TorrServerStarter with the client's port and the owner's context on the IO dispatcher,
 * suspending until start returns.
 */
package app.catalog.ui

import app.torrent.TorrServerClient
import app.torrent.TorrServerStarter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ServerPingCoroutine(private val owner: StreamPanel) {
    suspend fun run() {
        withContext(Dispatchers.IO) { TorrServerStarter(TorrServerClient.serverPort, owner.context).start() }
    }
}
