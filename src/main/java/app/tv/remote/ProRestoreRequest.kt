/*
 * Posts to the TV's pro restore endpoint with the stored bearer token and reports whether the
 * status was 2xx. A host or port passed in overrides the stored pairing value, while the token
 * always comes from the auth store.
 */
package app.tv.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection

class ProRestoreRequest(
    private val host: String?,
    private val session: TvApiClient,
    private val port: Int?
) {
    suspend fun restore(): Result<Boolean> {
        return withContext(Dispatchers.IO) {
            val ip = host ?: session.authStore.getPairedTvIp() ?: return@withContext kotlin.Result.failure(Exception("TV IP not configured"))
            val p = port ?: session.authStore.getPairedTvPort()
            val token = session.authStore.getAuthToken() ?: return@withContext kotlin.Result.failure(Exception("Device not paired"))
                try {
                    val url = buildServerUrl(ip, p, "/api/pro/restore")
                    val conn = (url.openConnection() as HttpURLConnection).apply {
                        connectTimeout = 8_000
                        readTimeout = 8_000
                        requestMethod = "POST"
                        setRequestProperty("Authorization", "Bearer " + token)
                    }
                    val code = (conn as HttpURLConnection).responseCode
                    // A non-2xx reply is success(false), not a failure; only missing configuration
                    // or an exception yields Result.failure, and no body is sent or read.
                    kotlin.Result.success(code in 200..299)
                } catch (e: Exception) {
                    kotlin.Result.failure(e)
                }
        }
    }
}
