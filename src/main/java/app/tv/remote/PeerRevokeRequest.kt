/*
 * Asks the paired TV to revoke a mesh peer, identified by its public key in hex. On the IO
 * dispatcher it checks the stored IP and token, then POSTs {"publicKeyHex": ...} with a bearer
 * token to /api/mesh/peer/revoke. It returns true only on HTTP 200; any other status or exception
 * becomes a failure.
 */
package app.tv.remote

import app.utils.MediaHubUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection

suspend fun TvApiClient.removePeer(publicKeyHex: String): Result<Boolean> {
    return withContext(Dispatchers.IO) {
        val ip = authStore.pairedTvIp ?: return@withContext Result.failure(Exception("TV IP not configured"))
        val port = authStore.pairedTvPort
        val token = authStore.authToken ?: return@withContext Result.failure(Exception("Device not paired"))
        try {
            val url = MediaHubUtils.buildServerUrl(ip, port, "/api/mesh/peer/revoke")
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 3000; conn.readTimeout = 3000
            conn.requestMethod = "POST"; conn.setRequestProperty("Content-Type", "application/json")
            // doOutput must be true before outputStream is requested, or opening the body stream
            // throws.
            conn.setRequestProperty("Authorization", "Bearer $token"); conn.doOutput = true
            
            val json = JSONObject().apply { put("publicKeyHex", publicKeyHex) }
            // The body is written and closed before responseCode is read, and reading that code is
            // what completes the exchange.
            OutputStreamWriter(conn.outputStream).use { it.write(json.toString()) }
            
            val code = conn.responseCode
            if (code == 200) Result.success(true) else Result.failure(Exception("HTTP $code"))
        } catch (e: Exception) { Result.failure(e) }
    }
}
