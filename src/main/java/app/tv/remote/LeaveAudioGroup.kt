/*
 * Asks the paired TV to remove deviceId from a UDP audio group and returns the TV's JSON reply.
 * Any 2xx status counts as success here. On an error status, the error body is added to the
 * exception message. A missing address or token fails with its own message before any network use.
 */
package app.tv.remote

import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import java.net.HttpURLConnection

suspend fun TvApiClient.leaveAudioGroup(deviceId: String): Result<JSONObject> =
    kotlinx.coroutines.withContext(Dispatchers.IO) {
        val ip = authStore.getPairedTvIp()
        ?: return@withContext Result.failure(
        Exception("No TV paired")
    )
        val port = authStore.getPairedTvPort()
        val authToken = authStore.getAuthToken()
        ?: return@withContext Result.failure(
        Exception("No auth token")
    )

        return@withContext try {
        val url = buildServerUrl(ip, port, "/api/audio/udp/leave")
        val connection = url.openConnection() as HttpURLConnection
        connection.apply {
        connectTimeout = 3000
        readTimeout = 3000
        requestMethod = "POST"
        setRequestProperty("Content-Type", "application/json")
        setRequestProperty("Authorization", "Bearer $authToken")
        // doOutput lets the JSON body be written as the POST payload.
        doOutput = true
    }

        val body = JSONObject().apply {
        put("deviceId", deviceId)
    }
        connection.outputStream.writer().use { it.write(body.toString()) }

        val responseCode = connection.responseCode
        // 201 or 204 also succeed here, but an empty success body cannot be parsed as JSON, so it
        // ends in the catch as a failure.
        if (responseCode in 200..299) {
        val responseText = connection.inputStream.bufferedReader().use { it.readText() }
        Result.success(JSONObject(responseText))
    } else {
        // No error body is treated as an empty JSON object
        val errorText = connection.errorStream?.bufferedReader()?.use { it.readText() } ?: "{}"
        Result.failure(Exception("HTTP $responseCode: $errorText"))
    }
    } catch (e: Exception) {
        // Network, timeout and parse errors are returned, not thrown.
        Result.failure(e)
    }
    }
