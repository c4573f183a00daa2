/*
 * Sends a pairing request to a TV at an explicit host and port, posting this device's id and name
 * as JSON and turning the reply into a PairRequestResponse. No Authorization header is sent,
 * unlike the other TV calls. A serverId in the reply is saved to the auth store before the
 * response is built; network or parse errors are logged and returned as Result.failure.
 */
package app.tv.remote

import android.util.Log
import com.selmelin.remote.model.PairRequestResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.io.OutputStreamWriter

class PairRequestSender(
    private val host: String,
    private val port: Int,
    private val session: TvApiClient,
    private val deviceId: String,
    private val deviceName: String
) {
    suspend fun send(): Result<PairRequestResponse> {
        return withContext(Dispatchers.IO) {
            try {
                val url = buildServerUrl(host, port, "/api/pair/request")
                val conn = (url.openConnection() as HttpURLConnection).apply {
                    connectTimeout = 5000
                    readTimeout = 5000
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json")
                    doOutput = true
                }
                val body = JSONObject().apply {
                    put("deviceId", deviceId)
                    put("deviceName", deviceName)
                }
                OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }
                val responseCode = conn.responseCode
                // Error replies are still parsed, so the error body can supply status and message;
                // a missing body falls back to an empty JSON object.
                val stream = if (responseCode in 200..299) conn.inputStream else conn.errorStream
                val responseText = stream?.bufferedReader()?.use { it.readText() } ?: "{}"
                val json = JSONObject(responseText)

                // Store the server id reported by the TV
                val serverId = if (json.has("serverId")) json.optString("serverId") else null
                // Saved only when present and non-blank, so a reply without serverId keeps the
                // previously stored value.
                if (serverId != null && !serverId.isNullOrBlank()) {
                    session.authStore.setPairedTvServerId(serverId)
                }

                // Without a status field the code decides it: 200 gives SUCCESS, anything else,
                // even 201, gives ERROR.
                val response = PairRequestResponse(
                    status = json.optString("status", if (responseCode == 200) "SUCCESS" else "ERROR"),
                    message = if (json.has("message")) json.getString("message") else null,
                    expiresInSec = if (json.has("expiresInSec")) json.optLong("expiresInSec") else null,
                    authToken = if (json.has("authToken")) json.optString("authToken") else null,
                    retryAfterSec = if (json.has("retryAfterSec")) json.optLong("retryAfterSec") else null,
                    serverId = serverId,
                    tvName = if (json.has("tvName")) json.optString("tvName") else null
                )
                Result.success(response)
            } catch (e: java.lang.Exception) {
                Log.e(session.logTag, "Pair request failed: ${e.message}")
                Result.failure(e)
            }
        }
    }
}
