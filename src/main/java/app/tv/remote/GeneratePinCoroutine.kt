/*
 * Asks the paired TV for a pairing PIN over an authenticated POST and returns the PIN with its
 * lifetime in seconds. A missing IP or token fails before any network call. Any exception from the
 * connection or from JSON parsing becomes a failed Result.
 */
package app.tv.remote

import app.utils.MediaHubUtils
import org.json.JSONObject
import java.net.HttpURLConnection

internal suspend fun TvApiClient.generatePin(): Result<Pair<String, Long>> {
    val ip = authStore.pairedTvIp
    if (ip == null) return Result.failure(Exception("TV IP not configured"))
    val port = authStore.pairedTvPort
    val token = authStore.authToken
    if (token == null) return Result.failure(Exception("Device not paired"))

    return try {
        val url = MediaHubUtils.buildServerUrl(ip, port, "/api/mesh/pin/generate")
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 3000
        connection.readTimeout = 3000
        connection.requestMethod = "POST"
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.doOutput = true

        val responseCode = connection.responseCode
        // Error responses are read from errorStream, since inputStream throws on error codes. A
        // null stream becomes "{}" so that JSONObject still parses.
        val responseText = if (responseCode in 200..299) {
            connection.inputStream?.bufferedReader()?.use { it.readText() } ?: "{}"
        } else {
            connection.errorStream?.bufferedReader()?.use { it.readText() } ?: "{}"
        }

        val json = JSONObject(responseText)
        // Only exactly 200 with success=true counts, so a 201 with success=true falls through to
        // failure. A missing pin yields an empty string, and a missing expiresInSec defaults to
        // 300.
        if (responseCode == 200 && json.optBoolean("success", false)) {
            val pin = json.optString("pin", "")
            val expires = json.optLong("expiresInSec", 300L)
            Result.success(Pair(pin, expires))
        } else {
            Result.failure(Exception(json.optString("error", "Failed to generate PIN")))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
