/*
 * Sends a POST with no body to the paired TV's mesh panic-reset endpoint and maps a 200 reply to
 * success(true). The stored address and token are checked first, and a missing one returns a
 * failure without a request.
 */
package app.tv.remote

import kotlinx.coroutines.Dispatchers
import java.net.HttpURLConnection

suspend fun TvApiClient.panicMeshReset(): Result<Boolean> =
    kotlinx.coroutines.withContext(Dispatchers.IO) {
        val ip = authStore.getPairedTvIp() ?: return@withContext Result.failure(Exception("TV IP not configured"))
        val port = authStore.getPairedTvPort()
        val token = authStore.getAuthToken() ?: return@withContext Result.failure(Exception("Device not paired"))
        return@withContext try {
            val url = buildServerUrl(ip, port, "/api/mesh/panic-reset")
            val connection = url.openConnection() as HttpURLConnection
            connection.apply {
                connectTimeout = 4000
                readTimeout = 4000
                requestMethod = "POST"
                setRequestProperty("Authorization", "Bearer $token")
                doOutput = true
            }
            // Reading responseCode sends the request and waits within the 4 second limits. Any
            // non-200 becomes a failure naming the code, the body is not read, and exceptions are
            // returned as failures.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) Result.success(true) else Result.failure(Exception("HTTP ${connection.responseCode}"))
        } catch (e: Exception) { Result.failure(e) }
    }
