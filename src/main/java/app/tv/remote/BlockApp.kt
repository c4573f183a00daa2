/*
 * Asks the paired TV to block an app by POSTing a JSON body to its parental blocked-apps endpoint,
 * using the stored bearer token. The IP and token are read from authStore and must both be set.
 * The Result tells apart success, a demand for the PIN and other refusals.
 */
package app.tv.remote

import app.utils.MediaHubUtils
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import org.json.JSONObject

suspend fun TvApiClient.blockApp(packageName: String, pin: String? = null): Result<Boolean> {
    val authStore = authStore
    val ip = authStore.pairedTvIp ?: return Result.failure(Exception("Not connected to TV"))
    val port = authStore.pairedTvPort
    val token = authStore.authToken ?: return Result.failure(Exception("Device not paired"))
    return try {
        val url = MediaHubUtils.buildServerUrl(ip, port, "/api/parental/blocked-apps")
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 4000
            readTimeout = 4000
            requestMethod = "POST"
            setRequestProperty("Authorization", "Bearer $token")
            setRequestProperty("Content-Type", "application/json")
        }
        val body = JSONObject().apply {
            put("action", "block")
            put("package", packageName)
            // A null or blank PIN is left out of the body entirely, so the TV sees no pin key
            // rather than an empty one.
            if (!pin.isNullOrBlank()) put("pin", pin)
        }
        connection.doOutput = true
        OutputStreamWriter(connection.outputStream).use { it.write(body.toString()) }
        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
            Result.success(true)
        } else if (connection.responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
            // The TV wants the parental PIN: the message the UI matches to ask for it.
            Result.failure(Exception("PIN_REQUIRED"))
        } else {
            // Any status other than 200 or 403 is a finished request that the TV declined,
            // reported as success(false) rather than as a failure.
            Result.success(false)
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
