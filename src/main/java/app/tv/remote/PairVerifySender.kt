package app.tv.remote

import android.util.Log
import com.selmelin.remote.model.PairVerifyResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection

/**
 * Second pairing step: POST /api/pair/verify `{deviceId, pin}` to the TV that showed the PIN.
 * On "SUCCESS" the TV's token is stored together with the address, port, name and server id,
 * which makes [com.selmelin.remote.storage.AuthStore.isPaired] true. Refusals (INVALID_PIN with
 * attemptsRemaining, LOCKED/EXPIRED with retryAfterSec) come back as a response, not a failure.
 */
class PairVerifySender(
    private val host: String,
    private val port: Int,
    private val session: TvApiClient,
    private val deviceId: String,
    private val pin: String
) {
    suspend fun send(): Result<PairVerifyResponse> {
        return withContext(Dispatchers.IO) {
            try {
                val conn = (buildServerUrl(host, port, "/api/pair/verify").openConnection() as HttpURLConnection).apply {
                    connectTimeout = 5000
                    readTimeout = 5000
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json")
                    doOutput = true
                }
                val body = JSONObject().put("deviceId", deviceId).put("pin", pin)
                OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }
                val code = conn.responseCode
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                val json = JSONObject(stream?.bufferedReader()?.use { it.readText() } ?: "{}")
                fun text(key: String) = if (json.has(key)) json.optString(key) else null
                val response = PairVerifyResponse(
                    status = json.optString("status", if (code == 200) "SUCCESS" else "ERROR"),
                    authToken = text("authToken"),
                    tvName = text("tvName"),
                    attemptsRemaining = if (json.has("attemptsRemaining")) json.optInt("attemptsRemaining") else null,
                    retryAfterSec = if (json.has("retryAfterSec")) json.optLong("retryAfterSec") else null,
                    message = text("message"),
                    serverId = text("serverId")
                )
                val token = response.authToken
                if (response.status == "SUCCESS" && !token.isNullOrBlank()) {
                    val store = session.authStore
                    store.setAuthToken(token)
                    store.setPairedTvIp(host)
                    store.setPairedTvPort(port)
                    store.setPairedTvName(response.tvName)
                    if (!response.serverId.isNullOrBlank()) store.setPairedTvServerId(response.serverId)
                }
                Result.success(response)
            } catch (e: Exception) {
                Log.e(session.logTag, "Pair verify failed: ${e.message}")
                Result.failure(e)
            }
        }
    }
}
