package app.tv.remote

import com.selmelin.remote.RemoteApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// Pairing with the stand-in TV: request a PIN, read it off the "TV screen" (its log), verify it; the app ends up paired.
@RunWith(RobolectricTestRunner::class)
class PairVerifyTest {
    @Test
    fun theAppPairsWithThePinTheTvShows() = runBlocking {
        val tv = TvStandIn("unused-token")
        try {
            val app = RuntimeEnvironment.getApplication() as RemoteApp
            val store = app.authStore
            assertFalse(store.isPaired())
            val request = PairRequestSender("127.0.0.1", tv.port, app.apiClient, store.getDeviceId(), store.getDeviceName()).send()
            assertEquals("PIN_REQUIRED", request.getOrThrow().status)
            val pin = tv.awaitLine { it.startsWith("PIN: ") }?.removePrefix("PIN: ")
            val wrong = if (pin == "000000") "111111" else "000000"
            val refused = PairVerifySender("127.0.0.1", tv.port, app.apiClient, store.getDeviceId(), wrong).send().getOrThrow()
            assertEquals(listOf("INVALID_PIN", 4), listOf(refused.status, refused.attemptsRemaining))
            assertFalse(store.isPaired())

            val reply = PairVerifySender("127.0.0.1", tv.port, app.apiClient, store.getDeviceId(), pin!!).send().getOrThrow()
            assertEquals("SUCCESS", reply.status)
            assertTrue(store.isPaired())
            assertEquals(listOf(reply.authToken, "127.0.0.1", tv.port, reply.tvName, reply.serverId),
                listOf(store.getAuthToken(), store.getPairedTvIp(), store.getPairedTvPort(), store.getPairedTvName(), store.getPairedTvServerId()))
        } finally {
            tv.stop()
        }
    }
}
