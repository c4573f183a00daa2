package app.adb

import android.content.Context
import dadb.Dadb
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class AdbManager(@JvmField val context: Context) {
    @JvmField val tag = "AdbManager"
    @JvmField var state = ConnectionState.DISCONNECTED
    @JvmField var adb: Dadb? = null
    private var connectedAtMs = 0L
    private var lastCommandAtMs = 0L
    private val forwarders = mutableMapOf<Int, AutoCloseable>()

    /** CPU sample kept between SystemMetricsReader reads: the /proc/stat total of all fields. */
    var lastActivityMillis = 0L

    /** CPU sample kept between SystemMetricsReader reads: the /proc/stat idle + iowait sum. */
    var lastCheckMillis = 0L

    /**
     * Connects to the TV's adbd with this app's key pair (ConnectAttempt): CONNECTED after a
     * successful echo, UNAUTHORIZED while the TV has not accepted the key, ERROR otherwise.
     */
    @JvmName("execute")
    suspend fun execute(port: Int, host: String): Result<ConnectionState> =
        withContext(Dispatchers.IO, ConnectAttempt(host, port, this, null) as suspend CoroutineScope.() -> Result<ConnectionState>)

    /**
     * CONNECTING is set before the attempt. Any exception, including a failed echo, leaves the
     * state at ERROR.
     */
    @JvmName("connect")
    suspend fun connect(port: Int, host: String): Result<ConnectionState> = execute(port, host)

    /**
     * CPU and memory use of the TV in percent (SystemMetricsReader), read over the current session.
     */
    @JvmName("connect")
    suspend fun connect(): Result<Pair<Int, Int>> = withContext(Dispatchers.IO) {
        SystemMetricsReader(this@AdbManager).read()
    }

    /** The packages the TV has disabled ("pm list packages -d"), i.e. the frozen apps. */
    @JvmName("reconnect")
    suspend fun reconnect(): Result<List<String>> =
        withContext(Dispatchers.IO, ListDisabledPackages(this, null) as suspend CoroutineScope.() -> Result<List<String>>)

    fun disconnect() {
        forwarders.values.forEach { try { it.close() } catch (_: Exception) { } }
        forwarders.clear()
        try {
            adb?.close()
        } catch (_: Exception) { }
        adb = null
        state = ConnectionState.DISCONNECTED
    }

    /**
     * Closes and drops the current session but keeps [state], so a failed connect still reads
     * ERROR or UNAUTHORIZED afterwards, and an attempt stays CONNECTING.
     */
    fun closeSession() {
        val kept = state
        disconnect()
        state = kept
    }

    /**
     * Both checks are needed: after a failed echo, adb can be non-null while state is ERROR.
     */
    fun isConnected(): Boolean = adb != null && state == ConnectionState.CONNECTED

    /**
     * Needs a session opened by execute(port, host); without one it fails with a generic message
     * and its cause is not passed on.
     */
    suspend fun execute(command: String): Result<String> = withContext(Dispatchers.IO) {
        if (!isConnected()) {
            return@withContext Result.failure(Exception("Not connected to ADB device"))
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

    /** The TV's processes from "ps -A" (ProcessListCoroutine), kernel threads left out. */
    @JvmName("queryDevice")
    suspend fun queryDevice(): Result<List<TvProcessItem>> =
        withContext(Dispatchers.IO, ProcessListCoroutine(this, null) as suspend CoroutineScope.() -> Result<List<TvProcessItem>>)

    suspend fun listPackages(): Result<String> = withContext(Dispatchers.IO) {
        execute("pm list packages")
    }

    /**
     * Verifies the APK (and its SHA-256 when given), installs it with -r -t -d and launches
     * launchPackage, or the TV app when none is given (InstallApk).
     */
    @JvmName("pushFile")
    suspend fun pushFile(localFile: File, launchPackage: String?, sha256: String?): Result<Boolean> =
        withContext(Dispatchers.IO, InstallApk(this, localFile, sha256, launchPackage, null) as suspend CoroutineScope.() -> Result<Boolean>)

    @JvmName("forwardTcpPort")
    suspend fun forwardTcpPort(remotePort: Int): Result<Int> = withContext(Dispatchers.IO) {
        try {
            // Unlike execute, this never connects on demand. With no connection it returns a
            // failure. The local and remote ports are the same.
            try { forwarders.remove(remotePort)?.close() } catch (_: Exception) { }
            adb?.tcpForward(remotePort, remotePort)?.let {
                forwarders[remotePort] = it
                Result.success(remotePort)
            } ?: Result.failure(Exception("Not connected to ADB device"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Enables a frozen package again ("pm enable", UnfreezePackageCoroutine). */
    @JvmName("installPackage")
    suspend fun installPackage(packageName: String): Result<Boolean> =
        withContext(Dispatchers.IO, UnfreezePackageCoroutine(packageName, this, null) as suspend CoroutineScope.() -> Result<Boolean>)

    /** "kill -9 PID" on the TV (KillProcess). */
    suspend fun killProcess(pid: Int): Result<Boolean> =
        withContext(Dispatchers.IO, KillProcess(this, pid, null) as suspend CoroutineScope.() -> Result<Boolean>)

    /** "am force-stop PKG" on the TV (ForceStopPackage). */
    suspend fun forceStop(packageName: String): Result<Boolean> =
        withContext(Dispatchers.IO, ForceStopPackage(packageName, this, null) as suspend CoroutineScope.() -> Result<Boolean>)

    /** The name some callers use for [forceStop]. */
    @JvmName("runShell")
    suspend fun runShell(packageName: String): Result<Boolean> = forceStop(packageName)

    /** "pm disable-user --user 0 PKG" on the TV (FreezePackage). */
    suspend fun freezePackage(packageName: String): Result<Boolean> =
        withContext(Dispatchers.IO, FreezePackage(packageName, this, null) as suspend CoroutineScope.() -> Result<Boolean>)

    /** The name some callers use for [freezePackage]. */
    @JvmName("sendCommand")
    suspend fun sendCommand(packageName: String): Result<Boolean> = freezePackage(packageName)

    /** "pm trim-caches 4096M" on the TV (TrimCachesCoroutine); the output, or a fixed text when blank. */
    @JvmName("restartServer")
    suspend fun restartServer(): Result<String> =
        withContext(Dispatchers.IO, TrimCachesCoroutine(this, null) as suspend CoroutineScope.() -> Result<String>)

    /** A shell command over the current session that fails after timeoutMs (AdbShellCommand). */
    @JvmName("forwardPort")
    suspend fun forwardPort(command: String, timeoutMs: Long): Result<String?> = withContext(Dispatchers.IO) {
        AdbShellCommand(this@AdbManager, timeoutMs, command).execute()
    }

    companion object {
        /** Matches dotted identifiers such as Android package names. */
        @JvmField val qualifiedNamePattern = Regex("^[a-zA-Z0-9_]+(\\.[a-zA-Z0-9_]+)+$")

        /** Wraps a value in single quotes so the device shell reads it as one literal word. */
        private fun shellQuote(value: String): String = "'" + value.replace("'", "'\\''") + "'"
    }
}
