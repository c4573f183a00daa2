package app.adb

import app.tv.remote.AdbStandIn
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The ADB half of the APK install (InstallApk: dadb install, then a monkey launch) against the adbd stand-in;
// the pairing screen's GitHub and local-file paths end here.
@RunWith(RobolectricTestRunner::class)
class AdbInstallTest {
    private val app = RuntimeEnvironment.getApplication()
    private val adbd = AdbStandIn()
    private val adb = AdbManager(app)

    @After fun stop() { adb.disconnect(); adbd.stop() }

    /** An APK as aapt builds it (binary manifest naming [pkg]), with an asset past the verifier's 1 KiB floor. */
    private fun apk(pkg: String): File {
        val dir = File(app.cacheDir, "apk-$pkg").apply { mkdirs() }
        File(dir, "assets").mkdirs()
        File(dir, "assets/filler.bin").writeBytes(kotlin.random.Random(7).nextBytes(4096))
        File(dir, "AndroidManifest.xml").writeText("""<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg"><application/></manifest>""")
        val out = File(dir, "$pkg.apk")
        val aapt = ProcessBuilder("aapt", "package", "-f", "-M", File(dir, "AndroidManifest.xml").path, "-A", File(dir, "assets").path,
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.path).inheritIO().start()
        assertEquals(0, aapt.waitFor())
        return out
    }

    private fun connect() = runBlocking {
        app.getSharedPreferences("selmelin_remote_auth", 0).edit().putInt("adb_port", adbd.port).commit()
        assertEquals(ConnectionState.CONNECTED, adb.execute(5555, "127.0.0.1").getOrThrow())
    }

    @Test
    fun anApkIsInstalledIntoTheTvsTableAndLaunched() {
        connect()
        val result = runBlocking { adb.pushFile(apk("com.selmelin.tv"), null, null) }
        assertTrue(result.exceptionOrNull()?.message ?: "", result.getOrDefault(false))
        assertTrue(adbd.awaitLine { it == "INSTALL com.selmelin.tv Success" } != null)
        assertTrue(adbd.awaitLine { it == "shell: monkey -p com.selmelin.tv -c android.intent.category.LAUNCHER 1 -> 0" } != null)
        assertTrue(adbd.shell("pm list packages -3").contains("package:com.selmelin.tv"))
        assertTrue(adbd.shell("dumpsys activity activities").contains(" u0 com.selmelin.tv/"))
    }

    @Test
    fun aZipWithoutAManifestIsRefusedByTheTv() {
        connect()
        val file = File(app.cacheDir, "plain.apk")
        ZipOutputStream(file.outputStream()).use { it.putNextEntry(ZipEntry("readme.txt")); it.write(kotlin.random.Random(3).nextBytes(4096)) }
        val error = runBlocking { adb.pushFile(file, "com.example.tv.video", null) }.exceptionOrNull()!!
        assertTrue(error.message!!, error.message!!.startsWith("Installation failed: Install failed: Failure [INSTALL_PARSE_FAILED_MANIFEST_MALFORMED"))
        assertTrue(adbd.awaitLine { it.startsWith("exec: cmd package install -S ${file.length()} -r -t -d -> 1") } != null)
    }
}
