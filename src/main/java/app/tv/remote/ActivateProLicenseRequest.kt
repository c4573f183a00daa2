package app.tv.remote

import java.io.BufferedReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection

import org.json.JSONObject

/**
 * Sends a license key to the server at host and port and, only when the server confirms it,
 * records the granted license in the session's authStore; every failure, including network and
 * parse errors, comes back as Result.failure.
 */
internal class ActivateProLicenseRequest(
    private val host: String,
    private val port: Int,
    private val tier: String?,
    private val session: TvApiClient,
    private val licenseKey: String,
) {
    suspend operator fun invoke(): Result<String> {
        return session.authStore.let { store -> try {
            val conn = buildServerUrl(host, port, "/api/pro/activate")
                .openConnection() as HttpURLConnection
            conn.connectTimeout = 10_000
            conn.readTimeout = 12_000
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            // The bearer header is added only for a non-null, non-blank token; otherwise the
            // request goes out without Authorization.
            store.authToken?.takeIf { it.isNotBlank() }?.let {
                conn.setRequestProperty("Authorization", "Bearer $it")
            }
            // An explicit tier wins over the stored one; if both are null, only the key prefix can
            // make this a supporter request.
            val effectiveTier = tier ?: store.licenseTier
            // Supporter is requested either by the chosen tier or by the key prefix.
            val isSupporter = effectiveTier == "supporter_yearly" ||
                licenseKey.startsWith("supporter", ignoreCase = true)
            val body = JSONObject().apply {
                put("license_key", licenseKey.trim())
                // For example, tier null with key "Supporter-123" sends "supporter_yearly", and
                // any other case sends "lifetime".
                put("tier", if (isSupporter) "supporter_yearly" else "lifetime")
                put("isSupporter", isSupporter)
            }.toString()
            OutputStreamWriter(conn.outputStream, Charsets.UTF_8).buffered().use { it.write(body) }
            // errorStream can be null for an error status; orEmpty then yields an empty string,
            // which the next parse turns into an empty JSONObject.
            val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
            val responseBody = stream?.let { streamValue ->
                BufferedReader(streamValue.reader(Charsets.UTF_8)).use { it.readText() }
            }.orEmpty()
            val json = try { JSONObject(responseBody) } catch (e: Exception) { JSONObject() }
            // Both an exact 200 and success=true are required, so a 201, or a 200 without success,
            // fails with the server's message or the HTTP fallback text.
            if (conn.responseCode != 200 || !json.optBoolean("success", false)) {
                throw Exception(json.optString("message", "License activation failed (HTTP ${conn.responseCode})"))
            }
            // The stored tier follows the response, not the request: a supporter request answered
            // with tier "lifetime" and no isSupporter flag is saved as lifetime.
            val grantedSupporter = json.optString("tier", "") == "supporter_yearly" ||
                json.optBoolean("isSupporter", false)
            // Store fields change only after the success check, so a failed activation leaves the
            // saved license state untouched.
            store.savedLicenseKey = licenseKey.trim()
            store.proActive = true
            store.supporterActive = grantedSupporter
            store.licenseTier = if (grantedSupporter) "supporter_yearly" else "lifetime"
            Result.success(json.optString("message", "Lumora ${if (grantedSupporter) "Supporter" else "Pro"} activated!"))
        } catch (e: Exception) {
            Result.failure(e)
        } }
    }

}
