package app.adb

import android.content.Context
import dadb.Dadb
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class AdbManager(private val context: Context) {
    private val tag = "AdbManager"
    private var state = ConnectionState.DISCONNECTED
    private var adb: Dadb? = null
    private var connectedAtMs = 0L
    private var lastCommandAtMs = 0L

    /**
     * CONNECTING is set before the attempt. Any exception, including a failed echo, leaves the
     * state at ERROR.
     */
    suspend fun connect(port: Int, host: String): Result<Unit> = withContext(Dispatchers.IO) {
        state = ConnectionState.CONNECTING
        try {
            adb = Dadb.create(host, port)
            // The echo forces a real round trip, so CONNECTED is set only after the device has
            // answered a command.
            adb?.shell("echo 'Connected successfully'")
            state = ConnectionState.CONNECTED
            connectedAtMs = System.currentTimeMillis()
            Result.success(Unit)
        } catch (e: Exception) {
            state = ConnectionState.ERROR
            Result.failure(e)
        }
    }

    /**
     * Default target is the device's own adbd on localhost:5555.
     */
    suspend fun connect(): Result<Unit> = withContext(Dispatchers.IO) {
        val host = "localhost"
        val port = 5555
        connect(port, host)
    }

    suspend fun reconnect(): Result<Unit> = withContext(Dispatchers.IO) {
        // Closing first means the new connection replaces the old one rather than running beside
        // it.
        disconnect()
        connect()
    }

    fun disconnect() {
        try {
            adb?.close()
        } catch (_: Exception) { }
        adb = null
        state = ConnectionState.DISCONNECTED
    }

    /**
     * Both checks are needed: after a failed echo, adb can be non-null while state is ERROR.
     */
    fun isConnected(): Boolean = adb != null && state == ConnectionState.CONNECTED

    /**
     * Connects lazily. A connect failure is reported with a generic message and its cause is not
     * passed on.
     */
    suspend fun execute(command: String): Result<String> = withContext(Dispatchers.IO) {
        if (!isConnected()) {
            val result = connect()
            if (result.isFailure) {
                return@withContext Result.failure(Exception("Not connected to ADB device"))
            }
        }
        try {
            lastCommandAtMs = System.currentTimeMillis()
            // The exit code is not checked. A command that fails on the device still returns
            // success with its output.
            val output = adb?.shell(command)?.allOutput
            if (output != null) {
                Result.success(output)
            } else {
                Result.failure(Exception("Command failed: no output"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun execute(command: String, timeoutMs: Long): Result<String> = withContext(Dispatchers.IO) {
        try {
            withTimeout(timeoutMs) { execute(command) }
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        }
    }

    suspend fun launchApp(packageName: String): Result<String> = withContext(Dispatchers.IO) {
        // The package name goes into the shell command unquoted, so it must match first. For
        // example, "com.example" passes and "example" fails.
        if (!qualifiedNamePattern.matches(packageName)) {
            return@withContext Result.failure(IllegalArgumentException("Invalid package name: $packageName"))
        }
        execute("monkey -p $packageName -c android.intent.category.LAUNCHER 1")
    }

    suspend fun queryDevice(): Result<String> = withContext(Dispatchers.IO) {
        execute("getprop ro.product.model")
    }

    suspend fun listPackages(): Result<String> = withContext(Dispatchers.IO) {
        execute("pm list packages")
    }

    suspend fun pushFile(localFile: File, remoteDir: String, fileName: String): Result<String> = withContext(Dispatchers.IO) {
        if (!isConnected()) {
            val result = connect()
            if (result.isFailure) {
                return@withContext Result.failure(Exception("Not connected to ADB device"))
            }
        }
        try {
            // The two parts are joined with one "/". A remoteDir that already ends in "/" gives a
            // double slash.
            val remotePath = "$remoteDir/$fileName"
            adb?.let {
                it.push(localFile, remotePath)
                Result.success("File pushed successfully: $remotePath")
            } ?: Result.failure(Exception("Not connected"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun forwardTcpPort(remotePort: Int): Result<Int> = withContext(Dispatchers.IO) {
        try {
            // Unlike execute, this never connects on demand. With no connection it returns a
            // failure. The local and remote ports are the same.
            adb?.tcpForward(remotePort, remotePort)?.let {
                Result.success(remotePort)
            } ?: Result.failure(Exception("Not connected to ADB device"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun installPackage(filePath: String): Result<String> = withContext(Dispatchers.IO) {
        // Quoting keeps paths with spaces or shell characters as one argument. For example, it's
        // becomes 'it'\''s'.
        execute("pm install ${shellQuote(filePath)}")
    }

    companion object {
        /** Matches dotted identifiers such as Android package names. */
        @JvmField val qualifiedNamePattern = Regex("^[a-zA-Z0-9_]+(\\.[a-zA-Z0-9_]+)+$")

        /** Wraps a value in single quotes so the device shell reads it as one literal word. */
        private fun shellQuote(value: String): String = "'" + value.replace("'", "'\\''") + "'"
    }
}
