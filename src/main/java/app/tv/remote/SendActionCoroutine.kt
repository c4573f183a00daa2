/*
 * Sends a named action with optional parameters to the TV as an encrypted JSON POST, retrying
 * once. Each attempt opens a fresh authorized connection. A 200 counts as success, and any
 * playback object in its body updates playbackInfo. A 401 or 403 stops at once. Any other status
 * records the error and moves to the next attempt. When attempts run out, the last error is logged
 * and returned.
 */
package app.tv.remote

import android.util.Log
import app.utils.MediaHubUtils
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.io.EOFException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException

internal suspend fun TvApiClient.sendAction(action: String, params: Map<String, Any>?): Result<Boolean> {
    val ip = authStore.pairedTvIp
    if (ip == null) return Result.failure(Exception("TV IP not configured"))
    val port = authStore.pairedTvPort
    if (authStore.authToken == null) return Result.failure(Exception("Device not paired"))

    var lastError: Exception? = null

    // There are at most two attempts. A non-transient exception, or any exception on attempt 2,
    // leaves the loop through break.
    for (attempt in 1..2) {
        var connection: HttpURLConnection? = null
        try {
            val url = MediaHubUtils.buildServerUrl(ip!!, port!!, "/api/action")
            connection = openAuthorizedConnection(
                url = url,
                method = "POST",
                timeout = 3000
            )
            connection.setRequestProperty("Content-Type", "application/json")
            
            val body = JSONObject()
            body.put("action", action)
            if (params != null) {
                val p = JSONObject()
                params.forEach { (k, v) -> p.put(k, v) }
                body.put("params", p)
            }
            writeEncryptedBody(connection, body.toString())
            
            val responseCode = connection.responseCode
            val responseText = readResponseBody(connection)
            if (responseCode != 200) {
                // Auth rejections return at once. Other status codes go straight to the next
                // attempt, without the delay used after exceptions.
                if (responseCode == 401 || responseCode == 403) {
                    return Result.failure(Exception("Action failed with HTTP $responseCode: $responseText"))
                }
                lastError = Exception("Action failed with HTTP $responseCode: $responseText")
                continue
            }

            // Playback parsing is best-effort: a malformed body still reports success, and
            // playbackInfo changes only when parsePlaybackInfo returns non-null.
            try {
                val json = JSONObject(responseText)
                val playback = json.optJSONObject("playback")
                TvApiClient.parsePlaybackInfo(playback)?.let { playbackInfo = it }
            } catch (ignored: Exception) {
            }

            return Result.success(true)
        } catch (e: Exception) {
            lastError = e
            // Only socket, EOF and timeout errors are retried. Any other exception, such as one
            // thrown while building the body, breaks out on attempt 1.
            val transient = e is SocketException ||
                e is EOFException ||
                e is SocketTimeoutException
            try {
                connection?.disconnect()
            } catch (ignored: Exception) {
            }
            if (!transient || attempt == 2) break
            // The 60 ms pause happens only after a transient error on attempt 1.
            delay(60)
        }
    }

    Log.e(logTag, "Failed to send action $action: ${lastError?.message}")
    return Result.failure(lastError ?: Exception("Action failed"))
}
