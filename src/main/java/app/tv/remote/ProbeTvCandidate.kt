/*
 * Checks whether one ip:port hosts the wanted TV and returns it as a DiscoveredTv, or null if not.
 * It first reads the unauthenticated /api/info for the serverId and name, and rejects a serverId
 * mismatch. With a token, /api/status must then accept it. Without one, a matching serverId or a
 * recognised name is enough. Every exception ends in null.
 */
package app.tv.remote

import android.util.Log
import app.utils.MediaHubUtils
import org.json.JSONObject
import java.net.HttpURLConnection

class ProbeTvCandidate(
    private val ip: String,
    private val port: Int,
    private val targetServerId: String?,
    private val service: TvApiClient,
    private val authToken: String?,
    private val timeoutMs: Int,
) {
    suspend operator fun invoke(): DiscoveredTv? {
        try {
            val infoUrl = MediaHubUtils.buildServerUrl(ip, port, "/api/info")
            val connection = (infoUrl.openConnection() as HttpURLConnection).apply {
                connectTimeout = timeoutMs
                readTimeout = timeoutMs
                requestMethod = "GET"
            }

            if (connection.getResponseCode() == 200) {
                val response = connection.getInputStream().bufferedReader(Charsets.UTF_8).use { it.readText() }
                val json = JSONObject(response)
                // A missing serverId key gives null. That lets the mismatch check below pass, but
                // it makes every later discoveredId == targetServerId comparison false.
                val discoveredId = if (json.has("serverId")) json.optString("serverId") else null
                val tvName = json.optString("tvName", "SelmeLin TV")

                // Verify server ID if targetServerId is provided
                if (targetServerId != null && !targetServerId.isBlank() && discoveredId != null && !discoveredId.isBlank() && discoveredId != targetServerId) {
                    // Rejection here needs both ids to be non-blank and different. A target "A"
                    // with a reported "B" returns null. A missing or blank reported id lets the
                    // probe continue.
                    Log.d(service.logTag, "Discovered TV at $ip:$port has serverId=$discoveredId, does not match targetServerId=$targetServerId. Skipping.")
                    return null
                }

                // Verify the TV accepts the supplied authToken
                val hasToken = authToken != null && !authToken.isBlank()
                val hasTarget = targetServerId != null && !targetServerId.isBlank()

                if (hasToken) {
                    var authConn: HttpURLConnection? = null
                    try {
                        val statusUrl = MediaHubUtils.buildServerUrl(ip, port, "/api/status")
                        authConn = (statusUrl.openConnection() as HttpURLConnection).apply {
                            connectTimeout = timeoutMs
                            readTimeout = timeoutMs
                            requestMethod = "GET"
                            setRequestProperty("Authorization", "Bearer $authToken")
                        }

                        // Only 401 and 200 decide here. Any other code, such as 500, leaves this
                        // block, and because hasToken is true the later checks cannot match, so
                        // the probe returns null.
                        val authCode = authConn.getResponseCode()
                        if (authCode == 401) {
                            Log.w(service.logTag, "TV rejected authToken with 401 Unauthorized on $ip:$port. Token revoked.")
                            return null
                        } else if (authCode == 200) {
                            return DiscoveredTv(tvName, port, ip, discoveredId)
                        }
                    } catch (e: Exception) {
                        // A failed status request is tolerated only when the reported serverId
                        // equals the non-blank target.
                        Log.d(service.logTag, "Status check in testTvConnection had transient error: ${e.message}")
                        if (hasTarget && discoveredId == targetServerId) {
                            return DiscoveredTv(tvName, port, ip, discoveredId)
                        }
                    } finally {
                        // This runs on every exit from the status check, including the early
                        // returns, and errors from disconnect are ignored.
                        try {
                            authConn?.disconnect()
                        } catch (e: Exception) {
                        }
                    }
                }
                // If no authToken is available, accept if targetServerId matches
                if (!hasToken && hasTarget && discoveredId == targetServerId) {
                    // Reached only without a token, and only when the non-blank target equals the
                    // reported id exactly.
                    return DiscoveredTv(tvName, port, ip, discoveredId)
                }
                // If no token and no targeted serverId, fall back to the reported tvName
                if (!hasToken && !hasTarget && json.optString("tvName", "").contains("SelmeLin", ignoreCase = false)) {
                    // This check is case-sensitive and reads tvName with an empty default, so the
                    // "SelmeLin TV" fallback name never satisfies it.
                    return DiscoveredTv(tvName, port, ip, discoveredId)
                }
            }
        } catch (e: Exception) {
            // Any failure means no usable TV at this address
        }
        // Reached when /api/info answers with a non-200 code or none of the acceptance rules
        // matched.
        return null
    }
}
