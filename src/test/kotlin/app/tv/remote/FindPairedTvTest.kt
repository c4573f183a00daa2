package app.tv.remote

import com.selmelin.remote.RemoteApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The app finds its paired TV (the stand-in) on its last known address and checks it is the same TV and takes its token.
@RunWith(RobolectricTestRunner::class)
class FindPairedTvTest {
    @Test
    fun theAppFindsItsPairedTv() = runBlocking {
        val tv = TvStandIn("paired-token")
        try {
            val app = RuntimeEnvironment.getApplication() as RemoteApp
            app.authStore.setPairedTvIp("127.0.0.1")
            app.authStore.setPairedTvPort(tv.port)
            app.authStore.setAuthToken("paired-token")
            val serverId = app.apiClient.sendVideoQuality(tv.port, "127.0.0.1").getOrThrow().serverId // /api/info stores it
            assertEquals(serverId, app.authStore.pairedTvServerId)

            val found = app.apiClient.reportCastSession(app).getOrThrow()
            assertEquals(listOf("127.0.0.1", tv.port, serverId), listOf(found.host, found.port, found.serverId))
            assertTrue(tv.awaitLine { it == "GET /api/status 200" } != null)
        } finally {
            tv.stop()
        }
    }
}
