package app.adb

import app.download.ApkDownloader
import app.download.GitHubApkResolver2
import app.dbupdate.ProfileDatabaseStore
import com.selmelin.remote.installer.ApkIntegrityVerifier
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The suspend members run their Java bodies and hand back their Results; no ADB daemon or GitHub here.
@RunWith(RobolectricTestRunner::class)
class AdbFacadeTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun withoutASessionTheBodiesFailWithTheirOwnMessages() = runBlocking {
        val adb = AdbManager(app)
        assertEquals("ADB not connected", adb.killProcess(1).exceptionOrNull()?.message)
        assertEquals("ADB not connected", adb.queryDevice().exceptionOrNull()?.message)
        assertEquals("ADB not connected", adb.reconnect().exceptionOrNull()?.message)
        assertEquals("ADB not connected", adb.connect().exceptionOrNull()?.message)
        assertEquals("ADB not connected", adb.forwardPort("echo", 1000).exceptionOrNull()?.message)
        assertTrue(adb.installPackage("not a package").exceptionOrNull() is IllegalArgumentException)
        assertEquals("ADB not connected to TV", adb.pushFile(File("x.apk"), null, null).exceptionOrNull()?.message)
    }

    @Test
    fun aRefusedConnectionSaysToTurnOnNetworkDebugging() = runBlocking {
        val adb = AdbManager(app)
        val result = adb.execute(5555, "127.0.0.1")
        assertTrue(result.exceptionOrNull()!!.message!!, result.exceptionOrNull()!!.message!!.contains("Network Debugging"))
        assertEquals(ConnectionState.ERROR, adb.state)
        assertTrue(File(app.filesDir, ".android/adbkey.pub").exists())
    }

    @Test
    fun installInputsAreCheckedBeforeAnyNetwork() = runBlocking {
        val small = File(app.cacheDir, "small.apk").apply { writeText("PK") }
        assertFalse(ApkIntegrityVerifier.verify(small).isValid)
        val resolver = GitHubApkResolver2()
        assertTrue(resolver.resolveApk("", "armeabi-v7a").exceptionOrNull()!!.message!!.contains("cannot be empty"))
        assertTrue(resolver.resolveApk("https://git.example/remote-releases", "armeabi-v7a").exceptionOrNull()!!.message!!.contains("Invalid GitHub URL"))
        val download = ApkDownloader().download("http://example.invalid/a.apk", File(app.cacheDir, "a.apk")) { _, _, _ -> }
        assertTrue(download.exceptionOrNull() is SecurityException)
    }

    @Test
    fun theProfileStoreFallsBackToItsBuiltInDatabase() {
        val store = ProfileDatabaseStore.getInstance(app)
        assertTrue(store === ProfileDatabaseStore.getInstance(app))
        val parsed = store.parseDatabase("""{"version":"1","profiles":[{"id":"g","brand":"B","models":["m1","m2"]}]}""")!!
        assertEquals(2, parsed.totalModels)
    }
}
