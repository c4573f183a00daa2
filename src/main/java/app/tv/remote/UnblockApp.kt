/*
 * Asks the paired TV to remove a package from its parental block list, passing a PIN when one is
 * given. The request goes to the blocked-apps endpoint with action set to "unblock". Only the
 * status code decides the result.
 */
package app.tv.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection

internal suspend fun TvApiClient.unblockApp(packageName: String, pin: String?): Result<Boolean> {
    // The IP and token checks return before any IO work, so pairing failures never open a
    // connection.
    val paired = authStore.getPairedTvIp() ?: return Result.failure(Exception("Not connected to TV"))
    val serverPort = authStore.getPairedTvPort()
    val token = authStore.getAuthToken() ?: return Result.failure(Exception("Device not paired"))
    return withContext(Dispatchers.IO) {
        try {
            val url = buildServerUrl(paired, serverPort, "/api/parental/blocked-apps")
            val conn = url.openConnection() as HttpURLConnection
            // These are four-second timeouts, one second more than the standby, audio and process
            // calls use.
            conn.connectTimeout = 4000
            conn.readTimeout = 4000
            conn.requestMethod = "POST"
            conn.setRequestProperty("Authorization", "Bearer $token")
            conn.setRequestProperty("Content-Type", "application/json")
            conn.doOutput = true
            val json = JSONObject()
            json.put("action", "unblock")
            json.put("package", packageName)
            // A null or blank PIN is left out, so the body carries only action and package, for
            // example {"action":"unblock","package":"x"}.
            if (pin != null && !pin.isBlank()) {
                json.put("pin", pin)
            }
            OutputStreamWriter(conn.outputStream).use { it.write(json.toString()) }
            val code = conn.responseCode
            // A 403 fails with "PIN_REQUIRED"; another non-200 code yields success(false); exceptions such as
            // timeouts fail. The reply body is never read.
            if (code == HttpURLConnection.HTTP_FORBIDDEN) Result.failure(Exception("PIN_REQUIRED")) else Result.success(code == 200)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
