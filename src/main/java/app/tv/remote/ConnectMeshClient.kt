/*
 * Tells the paired TV to join a mesh as a client of serverAddress with the given pin, and reports
 * success as true. The stored address and token are required first, and a missing one returns a
 * failure without any request. Connect and read each get 5 seconds.
 */
package app.tv.remote

import kotlinx.coroutines.Dispatchers
import java.net.HttpURLConnection

suspend fun TvApiClient.connectMeshClient(serverAddress: String, pin: String): Result<Boolean> =
    kotlinx.coroutines.withContext(Dispatchers.IO) {
        val ip = authStore.getPairedTvIp() ?: return@withContext Result.failure(Exception("TV IP not configured"))
        val port = authStore.getPairedTvPort()
        val token = authStore.getAuthToken() ?: return@withContext Result.failure(Exception("Device not paired"))
        return@withContext try {
            val url = buildServerUrl(ip, port, "/api/mesh/client/connect")
            val connection = url.openConnection() as HttpURLConnection
            connection.apply {
                connectTimeout = 5000
                readTimeout = 5000
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer $token")
                doOutput = true
            }
            val body = org.json.JSONObject().apply {
                put("serverAddress", serverAddress)
                // Both values are sent unchecked, so the response status is the only sign of
                // whether they were accepted.
                put("pin", pin)
            }
            connection.outputStream.writer().use { it.write(body.toString()) }

            val code = connection.responseCode
            // Any status other than 200 becomes a failure, and the reply body is never read, so
            // the caller sees only the code.
            if (code == HttpURLConnection.HTTP_OK) Result.success(true)
            else Result.failure(Exception("HTTP $code"))
        } catch (e: Exception) {
            // Timeouts and connection errors are returned as failures instead of propagating.
            Result.failure(e)
        }
    }
