/*
 * Fetches the paired TV's continuous report with the stored IP, port and bearer token, and parses
 * the JSON body into a StandbyReportResponse. Missing pairing data, a non-200 status and any
 * thrown exception all come back as Result.failure instead of being thrown; the work runs on the
 * IO dispatcher.
 */
package app.tv.remote

import com.selmelin.remote.model.StandbyReportResponse
import com.selmelin.remote.model.StandbyReportParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection

class ContinuousReportFetcher(private val session: TvApiClient) {
    suspend fun fetch(): Result<StandbyReportResponse?> = withContext(Dispatchers.IO) {
        // The IP is checked before the token, so a device with neither stored reports "Not
        // connected to TV".
        val ip = session.authStore.getPairedTvIp() ?: return@withContext kotlin.Result.failure(Exception("Not connected to TV"))
        val port = session.authStore.getPairedTvPort()
        val token = session.authStore.getAuthToken() ?: return@withContext kotlin.Result.failure(Exception("Device not paired"))
            try {
                val url = buildServerUrl(ip, port, "/api/continuous-report")
                val conn = (url.openConnection() as HttpURLConnection).apply {
                    connectTimeout = 4000
                    readTimeout = 4000
                    requestMethod = "GET"
                    setRequestProperty("Authorization", "Bearer " + token)
                    setRequestProperty("Connection", "keep-alive")
                }
                val code = (conn as HttpURLConnection).responseCode
                // Any status except 200, including other 2xx codes, is a failure carrying the
                // code, e.g. "HTTP 401".
                if (code != HttpURLConnection.HTTP_OK) return@withContext kotlin.Result.failure(Exception("HTTP $code"))
                val responseText = conn.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(responseText)
                val parsed = StandbyReportParser.parse(json)
                kotlin.Result.success(parsed)
            } catch (e: Exception) {
                kotlin.Result.failure(e)
            }
    }
}
