/*
 * Asks the paired TV to clear its standby report log and returns the report it sends back. The
 * address and token come from authStore before the IO switch, so missing pairing data fails
 * without opening a connection. The body holds only isContinuous, and any non-200 status or
 * exception becomes a failed Result.
 */
package app.tv.remote

import com.selmelin.remote.model.StandbyReportParser
import com.selmelin.remote.model.StandbyReportResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection

internal suspend fun TvApiClient.clearStandbyLog(isContinuous: Boolean): Result<StandbyReportResponse> {
    val ip = authStore.getPairedTvIp() ?: return Result.failure(Exception("Not connected to TV"))
    val port = authStore.getPairedTvPort()
    val token = authStore.getAuthToken() ?: return Result.failure(Exception("Device not paired"))
    return withContext(Dispatchers.IO) {
        try {
            val url = buildServerUrl(ip, port, "/api/standby-report/clear-log")
            val conn = url.openConnection() as HttpURLConnection
            // Timeouts are in milliseconds, so a TV that doesn't answer fails after about three
            // seconds through the catch below.
            conn.connectTimeout = 3000
            conn.readTimeout = 3000
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Authorization", "Bearer $token")
            conn.doOutput = true
            val json = JSONObject().apply { put("isContinuous", isContinuous) }
            OutputStreamWriter(conn.outputStream).use { it.write(json.toString()) }
            val response = conn.responseCode
            // Only exactly 200 succeeds; a 204 goes to the failure branch as "HTTP 204".
            if (response == HttpURLConnection.HTTP_OK) {
                val responseBody = conn.inputStream.bufferedReader().use { it.readText() }
                // A body that isn't a JSON object throws JSONException, which the catch returns as
                // a failure.
                Result.success(StandbyReportParser.parse(JSONObject(responseBody)))
            } else {
                Result.failure(Exception("HTTP $response"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
