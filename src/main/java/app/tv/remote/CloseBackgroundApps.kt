/*
 * Sends the TV a JSON list of package names to close and returns how many it reports closed. The
 * stored address and token are checked first, and the call fails early if either is null. The body
 * is written before responseCode is read, because reading the code completes the request and waits
 * for the reply.
 */
package app.tv.remote

import android.util.Log
import java.net.HttpURLConnection

suspend fun TvApiClient.closeBackgroundApps(packageNames: List<String>): Result<Int> = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        val ip = authStore.getPairedTvIp()
        ?: return@withContext Result.failure(
        Exception("TV IP not configured")
    )
        val tvPort = authStore.getPairedTvPort()
        val token = authStore.getAuthToken()
        ?: return@withContext Result.failure(
        Exception("Device not paired")
    )

        return@withContext try {
        val url = buildServerUrl(ip, tvPort, "/api/apps/close")
        val connection = url.openConnection() as java.net.HttpURLConnection
        connection.apply {
        connectTimeout = 3000
        readTimeout = 3000
        requestMethod = "POST"
        setRequestProperty("Content-Type", "application/json")
        setRequestProperty("Authorization", "Bearer $token")
        setRequestProperty("Connection", "keep-alive")
        // doOutput must be true before outputStream is opened to write the body.
        doOutput = true
    }

        val body = org.json.JSONObject().apply {
        // An empty list still sends {"packages":[]}.
        put("packages", org.json.JSONArray(packageNames))
    }

        connection.outputStream.writer().use { it.write(body.toString()) }
        val code = connection.responseCode
        if (code == HttpURLConnection.HTTP_OK) {
        val resp = connection.inputStream.bufferedReader().use { it.readText() }
        // If the reply has no closedCount, the requested count is assumed: asking to close 3
        // packages and getting {} back yields 3.
        Result.success(org.json.JSONObject(resp).optInt("closedCount", packageNames.size))
    } else {
        Result.failure(Exception("HTTP $code"))
    }
    } catch (e: Exception) {
        // Only exceptions are logged; a non-200 status returns its failure without logging.
        Log.e(logTag, "Failed to close background apps: ${e.message}")
        Result.failure(e)
    }
    }
