/*
 * Asks the paired TV over HTTP to clear its app cache and turns the reply into a short message to
 * show. The TV address and bearer token are read from authStore first. If either is null, a
 * failure is returned before any connection is opened. The blocking network work runs on the IO
 * dispatcher.
 */
package app.tv.remote

import org.json.JSONObject
import java.net.HttpURLConnection

suspend fun TvApiClient.clearTvCache(): Result<String> = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        val ip = authStore.getPairedTvIp()
        ?: return@withContext Result.failure(
        Exception("TV IP not configured")
    )
        val port = authStore.getPairedTvPort()
        val token = authStore.getAuthToken()
        ?: return@withContext Result.failure(
        Exception("Device not paired")
    )

        return@withContext try {
        val url = buildServerUrl(ip, port, "/api/apps/clear-cache")
        val connection = url.openConnection() as HttpURLConnection

        connection.apply {
        connectTimeout = 3000
        readTimeout = 3000
        requestMethod = "POST"
        setRequestProperty("Authorization", "Bearer $token")
        setRequestProperty("Connection", "keep-alive")
    }

        val responseCode = connection.responseCode
        // Only 200 counts as success, so any other status, including other 2xx codes, becomes a
        // failure carrying just the code.
        if (responseCode == HttpURLConnection.HTTP_OK) {
        val response = connection.inputStream.bufferedReader().use { it.readText() }
        val data = JSONObject(response)
        // A missing freedMb field reads as 0, which gives the generic text; for example freedMb
        // 120 gives "Freed ~120MB memory cache".
        val freed = data.optLong("freedMb", 0)
        Result.success(if (freed > 0) "Freed ~${freed}MB memory cache" else "TV cache cleaned")
    } else {
        Result.failure(Exception("HTTP $responseCode"))
    }
    } catch (e: Exception) {
        // Timeouts, refused connections and reply bodies that are not valid JSON all arrive here
        // and are returned rather than thrown.
        Result.failure(e)
    }
    }
