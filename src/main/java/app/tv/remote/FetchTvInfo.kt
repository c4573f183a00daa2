/*
 * Queries a TV's /api/info endpoint at the host and port the caller passes, without a token, and
 * maps the JSON reply to TvInfo. It runs on the IO dispatcher. Any exception, including a non-200
 * status, becomes a failure and is not logged. Parsing also writes the MAC address and server id
 * into authStore, so the call has that side effect even if the caller ignores the result.
 */
package app.tv.remote

import com.selmelin.remote.model.TvInfo
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun TvApiClient.fetchTvInfo(host: String, port: Int): Result<TvInfo> =
    withContext(Dispatchers.IO) {
        try {
            val url = host.buildServerUrl(port = port, path = "/api/info")
            val connection = (url.openConnection() as HttpURLConnection).apply {
                connectTimeout = 3000
                readTimeout = 3000
                requestMethod = "GET"
            }
            val code = connection.responseCode
            if (code != 200) throw Exception("HTTP $code")
            val response = connection.inputStream.bufferedReader().use { it.readText() }

            val json = JSONObject(response)
            // has() is checked first because optString returns an empty string for a missing key,
            // and here a missing key should give null.
            val macAddress = if (json.has("macAddress")) json.optString("macAddress") else null
            // Blank values are not stored, so a previously saved MAC survives a reply that omits
            // it.
            if (!macAddress.isNullOrBlank()) {
                authStore.pairedTvMac = macAddress
            }
            val serverId = if (json.has("serverId")) json.optString("serverId") else null
            if (!serverId.isNullOrBlank()) {
                authStore.pairedTvServerId = serverId
            }
            // If the reply has no port, the port that was queried is used.
            Result.success(
                TvInfo(
                    tvName = json.optString("tvName", "SelmeLin TV"),
                    version = json.optString("version", "1.0"),
                    model = json.optString("model", "TV"),
                    port = json.optInt("port", port),
                    pairingRequired = json.optBoolean("pairingRequired", true),
                    macAddress = macAddress,
                    serverId = serverId,
                    manufacturer = if (json.has("manufacturer")) json.optString("manufacturer") else null,
                    product = if (json.has("product")) json.optString("product") else null,
                    board = if (json.has("board")) json.optString("board") else null
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
