/*
 * Fetches the list of apps from the paired TV and turns it into TvAppItem values. Host, port and
 * token come from authStore, and a missing host or token returns a failure before any connection
 * is made. An authenticated GET to /api/apps runs on the IO dispatcher and its JSON apps array is
 * parsed. Any exception from connecting or parsing is logged and returned as a failure.
 */
package app.tv.remote

import android.util.Log
import com.selmelin.remote.model.TvAppItem
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun TvApiClient.fetchTvApps(): Result<List<TvAppItem>> = withContext(Dispatchers.IO) {
    val host = authStore.pairedTvIp
        ?: return@withContext failureResult("TV IP not configured")
    val port = authStore.pairedTvPort
    val token = authStore.authToken
        ?: return@withContext failureResult("Device not paired")
    try {
        val url = host.buildServerUrl(port = port, path = "/api/apps")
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
        // A body without an apps array gives an empty list, not a failure.
        val appsArray = json.optJSONArray("apps") ?: JSONArray()
        val apps = mutableListOf<TvAppItem>()
        for (i in 0 until appsArray.length()) {
            // getJSONObject throws if an element is not an object, so one bad element fails the
            // whole call instead of being skipped.
            val obj = appsArray.getJSONObject(i)
            // Missing string keys become empty strings, isLeanback defaults to true, and a missing
            // or blank icon becomes null.
            apps.add(
                TvAppItem(
                    packageName = obj.optString("packageName"),
                    label = obj.optString("label"),
                    isLeanback = obj.optBoolean("isLeanback", true),
                    icon = obj.optString("icon", "").ifBlank { null }
                )
            )
        }
        Result.success(apps)
    } catch (e: Exception) {
        Log.e(logTag, "Failed to get installed apps: ${e.message}")
        Result.failure(e)
    }
}
