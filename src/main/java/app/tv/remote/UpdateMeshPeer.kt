package app.tv.remote

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * POST /api/mesh/peer/update {publicKeyHex, alias?, color?, icon?}: the peer's display name, colour and icon. Written
 * beside the other peer requests (same style, 200 = success); only the fields given are sent.
 */
internal suspend fun TvApiClient.updateMeshPeer(publicKeyHex: String, alias: String?, color: String?, icon: String?): Result<Boolean> =
    withContext(Dispatchers.IO) {
        val host = authStore.pairedTvIp ?: return@withContext failureResult("TV IP not configured")
        val port = authStore.pairedTvPort
        val token = authStore.authToken ?: return@withContext failureResult("Device not paired")
        try {
            val url = host.buildServerUrl(port = port, path = "/api/mesh/peer/update")
            val connection = (url.openConnection() as HttpURLConnection).apply {
                connectTimeout = 3000
                readTimeout = 3000
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer $token")
                doOutput = true
            }
            val body = JSONObject().apply {
                put("publicKeyHex", publicKeyHex)
                if (alias != null) put("alias", alias)
                if (color != null) put("color", color)
                if (icon != null) put("icon", icon)
            }
            OutputStreamWriter(connection.outputStream).use { writer -> writer.write(body.toString()) }
            val code = connection.responseCode
            if (code != 200) throw Exception("HTTP $code")
            Result.success(true)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
