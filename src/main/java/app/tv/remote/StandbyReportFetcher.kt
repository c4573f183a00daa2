/*
 * Fetches the TV's standby report. On the IO dispatcher it checks the stored IP and auth token,
 * then sends a GET with a bearer token to /api/standby-report. The JSON body goes straight to
 * StandbyReportParser. A non-200 status becomes an "HTTP <code>" failure, and connection, JSON or
 * parser exceptions also come back as failures.
 */
package app.tv.remote

import app.utils.MediaHubUtils
import com.selmelin.remote.model.StandbyReportParser
import com.selmelin.remote.model.StandbyReportResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection

suspend fun TvApiClient.fetchStandbyReport(): Result<StandbyReportResponse> {
    return withContext(Dispatchers.IO) {
        val ip = authStore.pairedTvIp ?: return@withContext Result.failure(Exception("Not connected to TV"))
        val port = authStore.pairedTvPort
        val token = authStore.authToken ?: return@withContext Result.failure(Exception("Device not paired"))
        try {
            val url = MediaHubUtils.buildServerUrl(ip, port, "/api/standby-report")
            val conn = url.openConnection() as HttpURLConnection
            // These timeouts are 4 seconds, one more than the DNS and peer-revoke calls use.
            conn.connectTimeout = 4000; conn.readTimeout = 4000
            conn.requestMethod = "GET"
            conn.setRequestProperty("Authorization", "Bearer $token")
            conn.setRequestProperty("Connection", "keep-alive")
            
            val code = conn.responseCode
            if (code == 200) {
                val resText = conn.inputStream.bufferedReader().use { it.readText() }
                Result.success(StandbyReportParser.parse(JSONObject(resText)))
            } else Result.failure(Exception("HTTP $code"))
        } catch (e: Exception) { Result.failure(e) }
    }
}
