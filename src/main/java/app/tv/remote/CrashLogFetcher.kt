/*
 * Downloads the latest crash log from the paired TV with the stored IP, port and bearer token,
 * returning the raw body as a string on the IO dispatcher. Missing pairing data, a non-200 status
 * and exceptions become Result.failure.
 */
package app.tv.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection

class CrashLogFetcher(private val session: TvApiClient) {
    suspend fun fetch(): Result<String> = withContext(Dispatchers.IO) {
        val ip = session.authStore.getPairedTvIp() ?: return@withContext kotlin.Result.failure(Exception("Not connected to TV"))
        val port = session.authStore.getPairedTvPort()
        val token = session.authStore.getAuthToken() ?: return@withContext kotlin.Result.failure(Exception("Device not paired"))
            try {
                val url = buildServerUrl(ip, port, "/api/diagnostics/crash-logs/latest")
                val conn = (url.openConnection() as HttpURLConnection).apply {
                    connectTimeout = 5000
                    // The read timeout is twice the connect timeout, since the whole body is read
                    // into one string before returning.
                    readTimeout = 10000
                    requestMethod = "GET"
                    setRequestProperty("Authorization", "Bearer " + token)
                }
                val code = (conn as HttpURLConnection).responseCode
                if (code != HttpURLConnection.HTTP_OK) return@withContext kotlin.Result.failure(Exception("HTTP $code"))
                val response = conn.inputStream.bufferedReader().use { it.readText() }
                kotlin.Result.success(response)
            } catch (e: Exception) {
                kotlin.Result.failure(e)
            }
    }
}
