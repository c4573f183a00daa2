package app.tv.remote

import app.compat.Logger

import java.io.OutputStreamWriter
import java.net.HttpURLConnection

import org.json.JSONObject

internal class AllowDnsDomainRequest(
    private val session: TvApiClient,
    private val domain: String,
) {
    suspend operator fun invoke(): Result<Boolean> {
        return session.authStore.let { store ->
            val ip = store.pairedTvIp ?: return Logger.fail("Not connected to TV")
            val port = store.pairedTvPort
            val token = store.authToken ?: return Logger.fail("Device not paired")
            try {
            val url = buildServerUrl(ip, port, "/api/dns/allow")
            val conn = (url.openConnection() as HttpURLConnection).apply {
                connectTimeout = 3000; readTimeout = 3000; requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer $token"); doOutput = true
            }
            // Sends {"domain": trimmed domain}; this writer has no charset argument, so it uses
            // the platform default.
            OutputStreamWriter(conn.outputStream).use { it.write(JSONObject().put("domain", domain.trim()).toString()) }
            // Only an exact 200 succeeds, and the response body is never read, so a success always
            // carries true.
            if (conn.responseCode == 200) Result.success(true) else Result.failure(Exception("HTTP ${conn.responseCode}"))
        } catch (e: Exception) {
            Result.failure(e)
        }
        }
    }

}
