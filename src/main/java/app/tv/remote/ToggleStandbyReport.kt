/*
 * Sets the TV's standby report on or off, or sends a request with no state, and returns the state
 * the TV reports afterwards. Pairing data comes from authStore before the POST runs on the IO
 * dispatcher. Only a 200 reply is parsed; other statuses and exceptions become failed Results.
 */
package app.tv.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection

internal suspend fun TvApiClient.toggleStandbyReport(enabled: Boolean?): Result<Boolean> {
    val ip = authStore.getPairedTvIp() ?: return Result.failure(Exception("Not connected to TV"))
    val port = authStore.getPairedTvPort()
    val token = authStore.getAuthToken() ?: return Result.failure(Exception("Device not paired"))
    return withContext(Dispatchers.IO) {
        try {
            val url = buildServerUrl(ip, port, "/api/standby-report/toggle")
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 3000
            conn.readTimeout = 3000
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Authorization", "Bearer $token")
            conn.doOutput = true
            val json = JSONObject()
            // With enabled null, the body is an empty object {} with no enabled key.
            if (enabled != null) json.put("enabled", enabled)
            OutputStreamWriter(conn.outputStream).use { it.write(json.toString()) }
            val response = conn.responseCode
            if (response == HttpURLConnection.HTTP_OK) {
                val responseBody = conn.inputStream.bufferedReader().use { it.readText() }
                // This returns the TV's isEnabled value, not the requested one; a reply without
                // that key reads as true.
                Result.success(JSONObject(responseBody).optBoolean("isEnabled", true))
            } else {
                Result.failure(Exception("HTTP $response"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
