/*
 * Asks the paired TV to kill a process by pid, optionally naming its package, and reports whether
 * the TV says it succeeded. After the authStore checks, it POSTs on the IO dispatcher. A non-200
 * status fails without reading the body, and exceptions are logged under logTag before being
 * returned as failures.
 */
package app.tv.remote

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection

internal suspend fun TvApiClient.killProcess(pid: Int, packageName: String?): Result<Boolean> {
    val ip = authStore.getPairedTvIp() ?: return Result.failure(Exception("TV IP not configured"))
    val port = authStore.getPairedTvPort()
    val token = authStore.getAuthToken() ?: return Result.failure(Exception("Device not paired"))
    return withContext(Dispatchers.IO) {
        try {
            val url = buildServerUrl(ip, port, "/api/processes/kill")
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 3000
            conn.readTimeout = 3000
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Authorization", "Bearer $token")
            conn.setRequestProperty("Connection", "keep-alive")
            conn.doOutput = true

            val body = JSONObject()
            body.put("pid", pid)
            // A null, empty or whitespace-only name is left out, so the body is just, for example,
            // {"pid":1234}.
            if (packageName != null && !packageName.isBlank()) {
                body.put("package", packageName)
            }

            OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }

            val responseCode = conn.responseCode
            if (responseCode != 200) {
                // The labelled return leaves only the withContext block with this failure, which
                // then becomes the function's result.
                return@withContext Result.failure(Exception("HTTP $responseCode"))
            }

            val responseBody = conn.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(responseBody)
            // A reply without a success field counts as true; only an explicit false gives
            // success(false).
            Result.success(json.optBoolean("success", true))
        } catch (e: Exception) {
            // Only exceptions are logged; the non-200 return above writes no log entry.
            Log.e(logTag, "Failed to kill process via API: ${e.message}")
            Result.failure(e)
        }
    }
}
