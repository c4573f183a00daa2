/*
 * Fetches the paired TV's mesh status with one authenticated GET and wraps the outcome in a
 * Result. The IP and token come from the client's auth store, and the call stops early if either
 * is missing. Any non-200 code or exception becomes a failure.
 */
package app.tv.remote

import app.compat.Logger
import app.utils.MediaHubUtils
import com.selmelin.remote.model.MeshStatus
import org.json.JSONObject
import java.net.HttpURLConnection

class FetchMeshStatusCall(
    private val service: TvApiClient,
) {
    suspend operator fun invoke(): Result<MeshStatus> {
        val authStore = service.authStore
        val ip = authStore.getPairedTvIp() ?: return Logger.fail("TV IP not configured")
        val port = authStore.getPairedTvPort()
        val token = authStore.getAuthToken() ?: return Logger.fail("Device not paired")
        return try {
            val conn = (MediaHubUtils.buildServerUrl(ip, port, "/api/mesh/status").openConnection() as HttpURLConnection).apply {
                connectTimeout = 3000
                readTimeout = 3000
                requestMethod = "GET"
                setRequestProperty("Authorization", "Bearer $token")
            }
            // Only exactly 200 counts as success. A 204 or a redirect, for example, yields the
            // failure "HTTP 204" without reading the body.
            val code = conn.getResponseCode()
            if (code != 200) {
                return Result.failure(Exception("HTTP $code"))
            }
            val resStr = conn.getInputStream().bufferedReader(Charsets.UTF_8).use { it.readText() }
            // If parsing returns null, a default MeshStatus is used, so a 200 reply with
            // unrecognised JSON still succeeds.
            val status = TvApiClient.parseMeshStatus(JSONObject(resStr)) ?: MeshStatus()
            Result.success(status)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
