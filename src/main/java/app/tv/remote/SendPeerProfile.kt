/*
 * Posts a peer's public key and profile string as JSON to the paired TV's /api/mesh/peer/profile
 * endpoint. Credentials come from authStore and the request runs on the IO dispatcher. The result
 * is success(true) only for HTTP 200; every other outcome is a failure, and nothing is logged.
 */
package app.tv.remote

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun TvApiClient.sendPeerProfile(publicKeyHex: String, profile: String): Result<Boolean> =
    withContext(Dispatchers.IO) {
        val host = authStore.pairedTvIp ?: return@withContext failureResult("TV IP not configured")
        val port = authStore.pairedTvPort
        val token = authStore.authToken ?: return@withContext failureResult("Device not paired")
        try {
            val url = host.buildServerUrl(port = port, path = "/api/mesh/peer/profile")
            val connection = (url.openConnection() as HttpURLConnection).apply {
                connectTimeout = 3000
                readTimeout = 3000
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer $token")
                doOutput = true
            }
            val body = JSONObject().apply {
                put("publicKeyHex", publicKeyHex)
                put("profile", profile)
            }
            // The body has to be fully written and the writer closed before responseCode is read,
            // because reading the status completes the request.
            OutputStreamWriter(connection.outputStream).use { writer -> writer.write(body.toString()) }
            val code = connection.responseCode
            if (code != 200) throw Exception("HTTP $code")
            // The response body is never read; only the status decides the result.
            Result.success(true)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
