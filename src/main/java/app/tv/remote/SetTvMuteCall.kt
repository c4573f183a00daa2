/*
 * Mutes or unmutes the paired TV by posting {"mute": true} or {"mute": false} with the bearer
 * token. A 2xx reply yields the response body parsed as a JSONObject. Other codes yield a failure
 * whose message holds the code and the error body.
 */
package app.tv.remote

import app.compat.Logger
import app.utils.MediaHubUtils
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection

class SetTvMuteCall(
    private val service: TvApiClient,
    private val mute: Boolean,
) {
    suspend operator fun invoke(): Result<Any> {
        val authStore = service.authStore
        val ip = authStore.getPairedTvIp() ?: return Logger.fail("No TV paired")
        val port = authStore.getPairedTvPort()
        val token = authStore.getAuthToken() ?: return Logger.fail("No auth token")
        return try {
            val url = MediaHubUtils.buildServerUrl(ip, port, "/api/audio/mute-tv")
            val conn = (url.openConnection() as HttpURLConnection).apply {
                connectTimeout = 3000
                readTimeout = 3000
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer $token")
                doOutput = true
            }
            val json = JSONObject().apply { put("mute", mute) }
            OutputStreamWriter(conn.getOutputStream()).use { writer -> writer.write(json.toString()) }
            val code = conn.getResponseCode()
            // getErrorStream can return null when the server sent no error body, so the read below
            // falls back to "{}".
            val stream = if (code in 200..299) conn.getInputStream() else conn.getErrorStream()
            val resStr = stream?.bufferedReader(Charsets.UTF_8)?.use { r -> r.readText() } ?: "{}"
            if (code in 200..299) {
                // An empty 2xx body reads as "", which JSONObject rejects. That exception is
                // caught below and returned as a failure.
                Result.success(JSONObject(resStr))
            } else {
                Result.failure(Exception("HTTP $code: $resStr"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
