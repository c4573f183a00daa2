/*
 * Fetches the paired TV's input sources and maps them to RemoteTvInput values. Host, port and
 * token come from authStore, and a missing host or token returns a failure before connecting. An
 * authenticated GET to /api/inputs runs on the IO dispatcher and its inputs array is parsed. Any
 * exception is logged and returned as a failure.
 */
package app.tv.remote

import android.util.Log
import app.tvinput.RemoteTvInput
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun TvApiClient.fetchTvInputs(): Result<List<RemoteTvInput>> = withContext(Dispatchers.IO) {
    val host = authStore.pairedTvIp
        ?: return@withContext failureResult("TV IP not configured")
    val port = authStore.pairedTvPort
    val token = authStore.authToken
        ?: return@withContext failureResult("Device not paired")
    try {
        val url = host.buildServerUrl(port = port, path = "/api/inputs")
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 3000
            readTimeout = 3000
            requestMethod = "GET"
            setRequestProperty("Authorization", "Bearer $token")
            setRequestProperty("Connection", "keep-alive")
        }
        val code = connection.responseCode
        // Non-200 responses fail without being logged
        if (code != 200) return@withContext Result.failure(Exception("HTTP $code"))
        val response = connection.inputStream.bufferedReader().use { it.readText() }
        val json = JSONObject(response)
        // An absent inputs array gives an empty list.
        val inputsArray = json.optJSONArray("inputs") ?: JSONArray()
        val items = mutableListOf<RemoteTvInput>()
        for (i in 0 until inputsArray.length()) {
            // A non-object element throws here and fails the whole request.
            val obj = inputsArray.getJSONObject(i)
            // The arguments are positional, so their order must match the RemoteTvInput
            // constructor. A blank customLabel becomes null, and the other fields get their
            // defaults when their keys are missing.
            items.add(
                RemoteTvInput(
                    obj.optString("id", ""),
                    obj.optString("label", "HDMI"),
                    obj.optString("customLabel", "").ifBlank { null },
                    obj.optString("typeName", "HDMI"),
                    obj.optBoolean("isPassthrough", true)
                )
            )
        }
        Result.success(items)
    } catch (e: Exception) {
        Log.e(logTag, "Failed to get TV inputs: ${e.message}")
        Result.failure(e)
    }
}
