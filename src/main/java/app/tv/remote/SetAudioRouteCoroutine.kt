/*
 * Switches audio routing on the TV on or off, optionally muting the TV, through an authenticated
 * JSON POST, and returns the server's JSON reply. A missing IP or token fails before connecting.
 * Thrown exceptions, including those from parsing the reply, become a failed Result.
 */
package app.tv.remote

import app.utils.MediaHubUtils
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection

internal suspend fun TvApiClient.setAudioRoute(enabled: Boolean, muteTv: Boolean): Result<JSONObject> {
    val ip = authStore.pairedTvIp
    if (ip == null) return Result.failure(Exception("No TV paired"))
    val port = authStore.pairedTvPort
    val token = authStore.authToken
    if (token == null) return Result.failure(Exception("No auth token"))

    return try {
        val url = MediaHubUtils.buildServerUrl(ip, port, "/api/audio/route")
        val conn = url.openConnection() as HttpURLConnection
        conn.connectTimeout = 3000
        conn.readTimeout = 3000
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json")
        conn.setRequestProperty("Authorization", "Bearer $token")
        conn.doOutput = true

        val json = JSONObject().apply {
            put("enabled", enabled)
            put("muteTv", muteTv)
        }

        // The body is written before responseCode is read, which sends the request. use closes the
        // writer so the JSON is flushed.
        OutputStreamWriter(conn.outputStream).use { it.write(json.toString()) }

        val responseCode = conn.responseCode
        // inputStream throws on error codes, so errorStream is read instead. A null stream falls
        // back to "{}".
        val stream = if (responseCode in 200..299) conn.inputStream else conn.errorStream
        val text = stream?.bufferedReader()?.use { it.readText() } ?: "{}"
        
        if (responseCode in 200..299) {
            Result.success(JSONObject(text))
        } else {
            // A non-2xx reply carries its raw body text in the exception message instead of being
            // parsed as JSON.
            Result.failure(Exception("HTTP $responseCode: $text"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
