package app.tv.remote

import dadb.AdbKeyPair
import dadb.Dadb
import java.io.File
import java.nio.file.Files

/** Runs stubs/AdbDaemon.java (the TV's adbd) on a free port of 127.0.0.1. */
class AdbStandIn : StandInProcess("AdbDaemon", 0) {
    /** Runs [command] on the stand-in as a second ADB client (a person at a computer), for a test to look at its table. */
    fun shell(command: String): String = Dadb.create("127.0.0.1", port, key).use { it.shell(command).allOutput }

    private val key: AdbKeyPair by lazy {
        val dir = Files.createTempDirectory("adbkey").toFile()
        AdbKeyPair.generate(File(dir, "adbkey"), File(dir, "adbkey.pub"))
        AdbKeyPair.read(File(dir, "adbkey"), File(dir, "adbkey.pub"))
    }
}
