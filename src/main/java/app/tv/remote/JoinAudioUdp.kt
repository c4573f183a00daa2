/*
 * Registers a UDP port and device id with the paired TV's audio endpoint and returns the TV's JSON
 * reply. It makes the same authStore checks and runs the same POST on the IO dispatcher as the
 * other calls. Unlike them, it treats every 2xx code as success and puts the server's error body
 * into the failure message.
 */
package app.tv.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection

internal suspend fun TvApiClient.joinAudioUdp(udpPort: Int, deviceId: String): Result<JSONObject?> {
    val paired = authStore.getPairedTvIp() ?: return Result.failure(Exception("No TV paired"))
    val serverPort = authStore.getPairedTvPort()
    val token = authStore.getAuthToken() ?: return Result.failure(Exception("No auth token"))
    return withContext(Dispatchers.IO) {
        try {
            val url = buildServerUrl(paired, serverPort, "/api/audio/udp/join")
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 3000
            conn.readTimeout = 3000
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Authorization", "Bearer $token")
            conn.doOutput = true
            OutputStreamWriter(conn.outputStream).use { it.write(JSONObject().also { b -> b.put("udpPort", udpPort); b.put("deviceId", deviceId) }.toString()) }
            val code = conn.responseCode
            // A non-2xx reply reads errorStream, which can be null when there is no body. The "{}"
            // fallback then supplies the message text, for example "HTTP 400: {}".
            val resp = (if (code in 200..299) conn.inputStream else conn.errorStream)?.bufferedReader()?.use { it.readText() } ?: "{}"
            if (code in 200..299) {
                // A reply that isn't a JSON object throws here and the catch returns it as a
                // failure.
                Result.success(org.json.JSONObject(resp))
            } else {
                Result.failure(Exception("HTTP $code: $resp"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
