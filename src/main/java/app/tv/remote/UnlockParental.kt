/*
 * Asks the paired TV to lift its parental lock, optionally with a PIN, and reports success as
 * true. The stored address and token are required before any request is made. A 403 reply is given
 * the fixed message PIN_REQUIRED, which lets a caller tell it apart from other HTTP errors.
 */
package app.tv.remote

import kotlinx.coroutines.Dispatchers
import java.net.HttpURLConnection

suspend fun TvApiClient.unlockParental(pin: String?): Result<Boolean> =
    kotlinx.coroutines.withContext(Dispatchers.IO) {
        val ip = authStore.getPairedTvIp() ?: return@withContext Result.failure(Exception("Not connected to TV"))
        val port = authStore.getPairedTvPort()
        val token = authStore.getAuthToken() ?: return@withContext Result.failure(Exception("Device not paired"))
        return@withContext try {
            val url = buildServerUrl(ip, port, "/api/parental/unlock")
            val connection = url.openConnection() as HttpURLConnection
            connection.apply {
                connectTimeout = 4000
                readTimeout = 4000
                requestMethod = "POST"
                setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
            }
            val body = org.json.JSONObject()
            // A null, empty or blank pin sends {} with no pin field at all; "1234" sends
            // {"pin":"1234"}.
            if (!pin.isNullOrBlank()) body.put("pin", pin)
            connection.outputStream.writer().use { it.write(body.toString()) }
            // Reading the code sends the request; timeouts and connection errors thrown here end
            // in the catch as failures.
            val code = connection.responseCode
            when (code) {
                HttpURLConnection.HTTP_OK -> Result.success(true)
                // 403 is the only status with its own message; codes such as 401 or 500 fall
                // through to the generic "HTTP <code>" failure.
                HttpURLConnection.HTTP_FORBIDDEN -> Result.failure(Exception("PIN_REQUIRED"))
                else -> Result.failure(Exception("HTTP $code"))
            }
        } catch (e: Exception) { Result.failure(e) }
    }
