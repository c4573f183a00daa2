package app.tv.remote

import com.selmelin.remote.RemoteApp
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The client RemoteApp builds, pointed through its AuthStore at the TV stand-in.
@RunWith(RobolectricTestRunner::class)
class TvApiClientTest {
    companion object {
        private lateinit var tv: TvStandIn

        @BeforeClass @JvmStatic fun startTv() { tv = TvStandIn("paired-token") }

        @AfterClass @JvmStatic fun stopTv() = tv.stop()
    }

    private val app = RuntimeEnvironment.getApplication() as RemoteApp
    private val client get() = app.apiClient

    @Before
    fun pairWithTheStandIn() {
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("paired-token")
    }

    private fun logged(request: String, vararg notes: String) =
        tv.awaitLine { it.startsWith(request) && notes.all(it::contains) } != null

    @Test
    fun actionGoesEncryptedAndTheStatusComesBackEncrypted() = runBlocking {
        val before = client.loadServerInfo().getOrThrow().isAdSkipActive
        assertTrue(client.sendRemoteAction("TOGGLE_AD_SKIP", null).isSuccess)
        assertEquals(!before, client.loadServerInfo().getOrThrow().isAdSkipActive)
        assertTrue(logged("POST /api/action 200", "encrypted-body"))
        assertTrue(logged("GET /api/status 200", "encrypted-reply"))
    }

    @Test
    fun plainRequestKillsAProcessThatThePlainListThenLacks() = runBlocking {
        val process = client.loadMeshStatus().getOrThrow().first()
        assertTrue(client.sendSeekCommand(process.pid, process.name).getOrThrow())
        assertFalse(client.loadMeshStatus().getOrThrow().any { it.pid == process.pid })
        assertTrue(logged("POST /api/processes/kill 200"))
    }

    @Test
    fun revokedTokenGetsTheStatus401() = runBlocking {
        app.authStore.setAuthToken("revoked-token")
        assertEquals("401 Unauthorized", client.loadServerInfo().exceptionOrNull()?.message)
    }
}
