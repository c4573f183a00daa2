package app.tv.remote

import dadb.AdbKeyPair
import dadb.Dadb
import java.io.File
import java.nio.file.Files
import java.util.Collections

/** Runs stubs/AdbDaemon.java (the TV's adbd) on a free port of 127.0.0.1 and keeps the lines it prints. */
class AdbStandIn {
    private val process: Process = ProcessBuilder(
        File(System.getProperty("java.home"), "bin/java").path, "stubs/AdbDaemon.java", "--port", "0",
    ).redirectError(ProcessBuilder.Redirect.INHERIT).start()
    val log: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val port: Int

    init {
        val out = process.inputStream.bufferedReader()
        port = out.readLine().substringAfterLast(':').toInt()
        Thread { out.forEachLine { log.add(it) } }.apply { isDaemon = true }.start()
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

    /** Runs [command] on the stand-in as a second ADB client (a person at a computer), for a test to look at its table. */
    fun shell(command: String): String = Dadb.create("127.0.0.1", port, key).use { it.shell(command).allOutput }

    private val key: AdbKeyPair by lazy {
        val dir = Files.createTempDirectory("adbkey").toFile()
        AdbKeyPair.generate(File(dir, "adbkey"), File(dir, "adbkey.pub"))
        AdbKeyPair.read(File(dir, "adbkey"), File(dir, "adbkey.pub"))
    }

    fun stop() = process.destroy()
}
