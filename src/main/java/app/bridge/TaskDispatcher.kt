/*
 * Runs one of several unrelated jobs behind a single Runnable: the taskId picks the job, and the
 * target and argument are cast to the types that job expects, so a mismatch throws
 * ClassCastException. Id 6 is a loop that accepts connections and submits each client back to the
 * server's executor as a new id-7 dispatcher, which serves that socket.
 */
package app.bridge

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.profileinstaller.ProfileInstallerInitializer

import app.io.FontTarget
import app.media.MediaHubServer
import app.utils.MediaHubUtils

import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.PlaybackInfo

import dadb.forwarding.TcpForwarder

import java.net.ServerSocket
import java.net.Socket
import java.util.Random

import kotlin.jvm.internal.Ref
import androidx.core.os.HandlerCompat

// Runs one of several small tasks, selected by taskId, on the given target and argument.
class TaskDispatcher(
    val taskId: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {

    override fun run() {
        when (taskId) {
            0 -> {
                val executor = target as SerialExecutor
                val runnable = argument as Runnable
                try {
                    runnable.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            1 -> (target as FontTarget).applyFonts(argument as Typeface)
            2 -> {
                val context = argument as Context
                val handler = if (Build.VERSION.SDK_INT >= 28) {
                    HandlerCompat.createAsync(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                // maxOf(1000, 1) is 1000, so jitter is 0 to 999 and the delay is 5000 to 5999 ms.
                val jitter = Random().nextInt(maxOf(1000, 1))
                handler.postDelayed(ContextTask(context, 1), (jitter + 5000).toLong())
            }
            6 -> {
                val server = target as MediaHubServer
                val socket = argument as ServerSocket
                while (true) {
                    val running = server.isRunning
                    // Checked on every pass, so stopping the server or closing the socket ends the
                    // loop.
                    if (!running.get() || socket.isClosed) {
                        return
                    }
                    try {
                        val client = socket.accept()
                        server.executor?.submit(TaskDispatcher(7, server, client))
                    } catch (e: Exception) {
                        // If the accept failed because of shutdown, the loop exits quietly. Any
                        // other failure is logged and accepting resumes.
                        if (running.get() && !socket.isClosed) {
                            MediaHubUtils.logError("Socket accept error: " + e.message)
                            continue
                        }
                        return
                    }
                }
            }
            7 -> (target as MediaHubServer).handleClient(argument as Socket)
            else -> TcpForwarder.o(target as TcpForwarder, argument as Socket)
        }
    }
}
