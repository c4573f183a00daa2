package common

import app.media.MediaHubServer
import app.utils.MediaHubUtils
import java.net.ServerSocket
import java.net.Socket

/**
 * The media hub server's socket tasks: kind 6 is the accept loop (each client goes to the
 * server's executor as kind 7), kind 7 serves one client. The same role as
 * app.bridge.TaskDispatcher kinds 6/7, which can't be built (a merge with MainActivity and dadb
 * internals).
 */
class CallbackRunnable(private val kind: Int, private val server: MediaHubServer, private val argument: Any) : Runnable {
    override fun run() {
        if (kind == 7) {
            server.handleClient(argument as Socket)
            return
        }
        val socket = argument as ServerSocket
        // Checked before every accept, so the loop ends once the server stops or the socket closes.
        while (server.running.get() && !socket.isClosed) {
            try {
                val client = socket.accept()
                server.executor?.submit(CallbackRunnable(7, server, client))
            } catch (e: Exception) {
                // An accept that fails after stop or close ends the loop quietly.
                if (!server.running.get() || socket.isClosed) return
                MediaHubUtils.logError("Socket accept error: " + e.message, e)
            }
        }
    }
}
