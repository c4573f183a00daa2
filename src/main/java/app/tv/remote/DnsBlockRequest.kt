/*
 * Asks the paired TV to block a domain by POSTing it as JSON with the stored bearer token. A
 * missing IP or token stops early, and only an HTTP 200 counts as success.
 */
package app.tv.remote

import app.compat.Logger
import app.utils.MediaHubUtils
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import org.json.JSONObject

object DnsBlockRequest {
    suspend fun send(
        client: TvApiClient,
        domain: String
    ): Result<Boolean> {
        val tvIp = client.authStore.pairedTvIp ?: return Logger.fail("Not connected to TV")
        val tvPort = client.authStore.pairedTvPort
        val authToken = client.authStore.authToken ?: return Logger.fail("Device not paired")
        return try {
            val url = MediaHubUtils.buildServerUrl(tvIp, tvPort, "/api/dns/block")
            val conn = url.openConnection() as HttpURLConnection
            conn.apply {
                connectTimeout = 3000
                readTimeout = 3000
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer $authToken")
                doOutput = true
            }
            val body = JSONObject().apply {
                // Surrounding whitespace is trimmed, but an empty or blank domain is still sent as
                // an empty string.
                put("domain", domain.trim())
            }
            // The body must be written before responseCode is read, since that read completes the
            // request; use closes the writer and flushes the JSON out.
            OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }
            val code = conn.responseCode
            // Unlike the crash-log call, a non-200 reply is a failure whose message carries the
            // code, so a 403 becomes "HTTP 403".
            if (code == 200) {
                Result.success(true)
            } else {
                Result.failure(Exception("HTTP $code"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
