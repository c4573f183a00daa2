/*
 * Asks the paired TV to pause one mesh peer, named by its hex public key, through an authorised
 * JSON POST run on the IO dispatcher. A missing IP or token fails before any connection is opened.
 */
package app.tv.remote

import app.utils.MediaHubUtils
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun TvApiClient.pausePeer(publicKeyHex: String): Result<Boolean> {
    val authStore = authStore
    val ip = authStore.pairedTvIp ?: return Result.failure(Exception("TV IP not configured"))
    val port = authStore.pairedTvPort
    val token = authStore.authToken ?: return Result.failure(Exception("Device not paired"))
    return withContext(Dispatchers.IO) { try {
        val url = MediaHubUtils.buildServerUrl(ip, port, "/api/mesh/peer/pause")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 3000
            readTimeout = 3000
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Bearer $token")
            doOutput = true
        }
        val payload = JSONObject()
        payload.put("publicKeyHex", publicKeyHex)
        OutputStreamWriter(conn.outputStream).use { it.write(payload.toString()) }
        // Only 200 counts as paused. Every other status becomes a failure carrying its code, such
        // as HTTP 404, unlike blockApp, which maps unexpected statuses to success(false).
        if (conn.responseCode == HttpURLConnection.HTTP_OK) Result.success(true) else Result.failure(Exception("HTTP ${conn.responseCode}"))
    } catch (e: Exception) {
        Result.failure(e)
    } }
}
