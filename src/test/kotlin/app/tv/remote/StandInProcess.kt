package app.tv.remote

import java.io.File
import java.util.Collections

/**
 * Runs `java stubs/<name>.java --port <requestedPort> <args>` on 127.0.0.1 (port 0: a free one), reads the port from
 * the first line it prints ("... listening on 127.0.0.1:<port>") and keeps the lines after it.
 */
open class StandInProcess(name: String, requestedPort: Int, vararg args: String) {
    private val process: Process = ProcessBuilder(
        listOf(File(System.getProperty("java.home"), "bin/java").path, "stubs/$name.java", "--port", requestedPort.toString()) + args,
    ).redirectError(ProcessBuilder.Redirect.INHERIT).start()
    val log: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val port: Int

    init {
        val out = process.inputStream.bufferedReader()
        port = out.readLine().substringAfterLast(':').toInt()
        Thread { runCatching { out.forEachLine { log.add(it) } } }.apply { isDaemon = true }.start()
    }

    /** The first printed line that [match] accepts, waiting up to [timeoutMs] for it; null if none came. */
    fun awaitLine(timeoutMs: Long = 5000, match: (String) -> Boolean): String? {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            synchronized(log) { log.firstOrNull(match) }?.let { return it }
            if (System.currentTimeMillis() > end) return null
            Thread.sleep(20)
        }
    }

    open fun stop() = process.destroy()
}
