/*
 * Fetches the processes running on the paired TV with an authorised GET on the IO dispatcher and
 * maps the JSON reply into TvProcessItem objects. A missing IP or token fails at once, with no
 * network call. Non-200 statuses and thrown exceptions, malformed JSON among them, return a failed
 * Result, and the exceptions are also logged.
 */
package app.tv.remote

import android.util.Log
import app.adb.TvProcessItem
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import app.utils.MediaHubUtils

suspend fun TvApiClient.fetchProcesses(): Result<List<TvProcessItem>> {
    val authStore = authStore
    val ip = authStore.pairedTvIp ?: return Result.failure(Exception("TV IP not configured"))
    val port = authStore.pairedTvPort
    val token = authStore.authToken ?: return Result.failure(Exception("Device not paired"))
    return withContext(Dispatchers.IO) { try {
        val url = MediaHubUtils.buildServerUrl(ip, port, "/api/processes")
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 3000
            readTimeout = 3000
            requestMethod = "GET"
            setRequestProperty("Authorization", "Bearer $token")
            setRequestProperty("Connection", "keep-alive")
        }
        if (connection.responseCode == 200) {
            val response = connection.inputStream.bufferedReader().use { it.readText() }
            val body = JSONObject(response)
            // A reply with no processes array gives an empty list rather than a failure.
            val array = body.optJSONArray("processes") ?: JSONArray()
            val output = mutableListOf<TvProcessItem>()
            for (i in 0 until array.length()) {
                // getJSONObject throws if an entry is not an object, which fails the whole fetch
                // instead of skipping that entry.
                val item = array.getJSONObject(i)
                // Missing fields fall back to defaults. For example, the entry {"pid":42} becomes
                // pid 42, user u0, name process, memory 0 MB and a blank displayName. The last
                // argument is always 0.
                output.add(
                    TvProcessItem(
                        item.optInt("pid", 0),
                        item.optString("user", "u0"),
                        item.optString("name", "process"),
                        item.optString("memory", "0 MB"),
                        item.optString("displayName", ""),
                        0
                    )
                )
            }
            Result.success(output)
        } else {
            Result.failure(Exception("HTTP ${connection.responseCode}"))
        }
    } catch (e: Exception) {
        Log.e(logTag, "Failed to get running processes: ${e.message}")
        Result.failure(e)
    } }
}
