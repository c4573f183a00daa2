package app.tv.remote

import java.io.File
import java.util.Collections

/** Runs stubs/TvCompanionServer.java on 127.0.0.1 ([requestedPort], or a free port when 0) and keeps the lines it prints. */
class TvStandIn(token: String, requestedPort: Int = 0) {
    private val process: Process = ProcessBuilder(
        File(System.getProperty("java.home"), "bin/java").path, "stubs/TvCompanionServer.java", "--port", requestedPort.toString(), "--token", token,
    ).redirectError(ProcessBuilder.Redirect.INHERIT).start()
    val log: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val port: Int

    init {
        val out = process.inputStream.bufferedReader()
        port = out.readLine().substringAfterLast(':').toInt()
        Thread { out.forEachLine { log.add(it) } }.apply { isDaemon = true }.start()
    }

    /** The first printed line that [match] accepts, waiting up to [timeoutMs] for it; null if none came. */
    fun awaitLine(timeoutMs: Long = 3000, match: (String) -> Boolean): String? {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            synchronized(log) { log.firstOrNull(match) }?.let { return it }
            if (System.currentTimeMillis() > end) return null
            Thread.sleep(20)
        }
    }

    fun stop() = process.destroy()
}
