package app.tv.remote

import java.io.File
import java.util.Collections

/** Runs stubs/TvCompanionServer.java on a free port of 127.0.0.1 and keeps the lines it prints. */
class TvStandIn(token: String) {
    private val process: Process = ProcessBuilder(
        File(System.getProperty("java.home"), "bin/java").path, "stubs/TvCompanionServer.java", "--port", "0", "--token", token,
    ).redirectError(ProcessBuilder.Redirect.INHERIT).start()
    val log: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val port: Int

    init {
        val out = process.inputStream.bufferedReader()
        port = out.readLine().substringAfterLast(':').toInt()
        Thread { out.forEachLine { log.add(it) } }.apply { isDaemon = true }.start()
    }

    fun stop() = process.destroy()
}
