/*
 * Sets the TV's screen timer in minutes through an authenticated JSON POST, optionally with a PIN.
 * Missing pairing data stops the call early. The HTTP status maps to success(true) for 200, a
 * "PIN_REQUIRED" failure for 403, or "HTTP <code>" otherwise, so callers can tell a PIN prompt
 * apart from other errors.
 */
package app.tv.remote

import app.compat.Logger
import app.utils.MediaHubUtils
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection

class SetScreenTimerCall(
    private val service: TvApiClient,
    private val minutes: Int,
    private val pin: String?,
) {
    suspend operator fun invoke(): Result<Any> {
        val authStore = service.authStore
        val ip = authStore.getPairedTvIp() ?: return Logger.fail("Not connected to TV")
        val port = authStore.getPairedTvPort()
        val token = authStore.getAuthToken() ?: return Logger.fail("Device not paired")
        return try {
            val conn = (MediaHubUtils.buildServerUrl(ip, port, "/api/parental/screen-timer").openConnection() as HttpURLConnection).apply {
                connectTimeout = 4000
                readTimeout = 4000
                requestMethod = "POST"
                setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
            }
            val jsonBody = JSONObject().apply {
                // minutes is sent exactly as given, with no range check here, so zero or negative
                // values reach the TV unchanged.
                put("minutes", minutes)
                if (!pin.isNullOrBlank()) {
                    put("pin", pin)
                }
            }
            OutputStreamWriter(conn.getOutputStream()).use { writer ->
                writer.write(jsonBody.toString())
            }
            val code = conn.getResponseCode()
            if (code == 200) {
                Result.success(true)
            } else if (code == 403) {
                // The fixed message PIN_REQUIRED is what callers can match on. A blank or null pin
                // leaves the field out of the body entirely.
                Result.failure(Exception("PIN_REQUIRED"))
            } else {
                Result.failure(Exception("HTTP $code"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
