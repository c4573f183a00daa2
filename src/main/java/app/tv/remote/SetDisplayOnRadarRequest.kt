package app.tv.remote

import app.compat.Logger

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection

import org.json.JSONObject

/**
 * Posts the display-on radar toggle to the paired TV and returns the state the TV reports back,
 * not the value that was sent.
 */
internal class SetDisplayOnRadarRequest(
    private val session: TvApiClient,
    private val enabled: Boolean?,
) {
    suspend operator fun invoke(): Result<Boolean> {
        return session.authStore.let { store ->
            val ip = store.pairedTvIp ?: return Logger.fail("Not connected to TV")
            val port = store.pairedTvPort
            val token = store.authToken ?: return Logger.fail("Device not paired")
            try {
                val url = buildServerUrl(ip, port, "/api/standby-report/display-on-toggle")
                val conn = (url.openConnection() as HttpURLConnection).apply {
                    connectTimeout = 3000; readTimeout = 3000; requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("Authorization", "Bearer $token"); doOutput = true
                }
                // A null enabled sends an empty object, leaving the field out of the request
                // entirely.
                val json = JSONObject().apply { if (enabled != null) put("enabled", enabled) }
                OutputStreamWriter(conn.outputStream).use { it.write(json.toString()) }
                // A non-200 status throws and is returned as Result.failure by the catch below.
                if (conn.responseCode != 200) throw Exception("HTTP ${conn.responseCode}")
                val body = BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).use { it.readText() }
                val resp = JSONObject(body)
                // The result is the TV's reported isDisplayOnRadarEnabled value, which defaults to
                // false if the field is missing; a malformed body throws and becomes a failure.
                Result.success(resp.optBoolean("isDisplayOnRadarEnabled", false))
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

}
