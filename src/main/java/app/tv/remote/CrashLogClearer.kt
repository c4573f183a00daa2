/*
 * Sends an authenticated DELETE for the TV's crash logs on the IO dispatcher, using the paired
 * address and token from the client's auth store and giving up before any network work if either
 * is missing.
 */
package app.tv.remote

import app.compat.Logger
import app.utils.MediaHubUtils
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CrashLogClearer {
    suspend fun clear(client: TvApiClient): Result<Boolean> {
        val tvIp = client.authStore.pairedTvIp ?: return Logger.fail("Not connected to TV")
        val tvPort = client.authStore.pairedTvPort
        val authToken = client.authStore.authToken ?: return Logger.fail("Device not paired")

        return withContext(Dispatchers.IO) { try {
            val url = MediaHubUtils.buildServerUrl(tvIp, tvPort, "/api/diagnostics/crash-logs")
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 4000
            conn.readTimeout = 4000
            conn.requestMethod = "DELETE"
            conn.setRequestProperty("Authorization", "Bearer $authToken")
            val code = conn.responseCode
            // Any reply other than 200 still yields a success holding false; only thrown
            // exceptions become failures.
            Result.success(code == 200)
        } catch (e: Exception) {
            Result.failure(e)
        } }
    }
}
