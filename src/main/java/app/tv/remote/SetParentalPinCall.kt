/*
 * Sends a new parental PIN to the paired TV as an authenticated JSON POST. The Result only tells
 * whether the TV answered 200: any other status still counts as success carrying false. Only
 * missing pairing data or an exception yields a failure.
 */
package app.tv.remote

import app.compat.Logger
import app.utils.MediaHubUtils
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection

class SetParentalPinCall(
    private val service: TvApiClient,
    private val newPin: String,
    private val currentPin: String?,
) {
    suspend operator fun invoke(): Result<Any> {
        val authStore = service.authStore
        val ip = authStore.getPairedTvIp() ?: return Logger.fail("Not connected to TV")
        val port = authStore.getPairedTvPort()
        val token = authStore.getAuthToken() ?: return Logger.fail("Device not paired")
        return try {
            val conn = (MediaHubUtils.buildServerUrl(ip, port, "/api/parental/pin").openConnection() as HttpURLConnection).apply {
                connectTimeout = 4000
                readTimeout = 4000
                requestMethod = "POST"
                setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
            }
            val jsonBody = JSONObject().apply {
                put("newPin", newPin)
                // currentPin is sent only when it is non-blank, so null, "" and "   " all leave
                // the field out.
                if (!currentPin.isNullOrBlank()) {
                    put("currentPin", currentPin)
                }
            }
            OutputStreamWriter(conn.getOutputStream()).use { writer ->
                writer.write(jsonBody.toString())
            }
            // Asking for the response code after the writer is closed sends the body and waits for
            // the TV's reply.
            val code = conn.getResponseCode()
            Result.success(code == 200)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
