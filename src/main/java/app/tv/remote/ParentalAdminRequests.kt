package app.tv.remote

import com.selmelin.remote.model.BackgroundAppData
import com.selmelin.remote.model.BackgroundAppInfo
import com.selmelin.remote.model.SystemMetrics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection

/*
 * The requests whose endpoints the tree does not name (notes/tvapi.md A3, A5): the plainest
 * calls under /api/parental/ and /api/apps/ that carry what the callers pass, in the style of the
 * other P-style parental calls (Bearer token, plain JSON, 4 s; a 403 becomes "PIN_REQUIRED").
 */

/** POST /api/parental/device-role {deviceId, role, pin?}. */
internal suspend fun TvApiClient.postDeviceRole(deviceId: String, role: String, pin: String?): Result<Boolean> =
    postParental("/api/parental/device-role", JSONObject().put("deviceId", deviceId).put("role", role), pin)

/** POST /api/parental/blocked-apps/clear {packages, pin?}: the packages to keep blocked (empty unblocks all). */
internal suspend fun TvApiClient.postBlockedAppsClear(keep: List<String>, pin: String?): Result<Boolean> =
    postParental("/api/parental/blocked-apps/clear", JSONObject().put("packages", JSONArray(keep)), pin)

private suspend fun TvApiClient.postParental(path: String, body: JSONObject, pin: String?): Result<Boolean> =
    withContext(Dispatchers.IO) {
        val ip = authStore.getPairedTvIp() ?: return@withContext Result.failure(Exception("Not connected to TV"))
        val port = authStore.getPairedTvPort()
        val token = authStore.getAuthToken() ?: return@withContext Result.failure(Exception("Device not paired"))
        try {
            val conn = buildServerUrl(ip, port, path).openConnection() as HttpURLConnection
            conn.connectTimeout = 4000
            conn.readTimeout = 4000
            conn.requestMethod = "POST"
            conn.setRequestProperty("Authorization", "Bearer $token")
            conn.setRequestProperty("Content-Type", "application/json")
            conn.doOutput = true
            if (!pin.isNullOrBlank()) body.put("pin", pin)
            conn.outputStream.writer().use { it.write(body.toString()) }
            when (val code = conn.responseCode) {
                HttpURLConnection.HTTP_OK -> Result.success(true)
                HttpURLConnection.HTTP_FORBIDDEN -> Result.failure(Exception("PIN_REQUIRED"))
                else -> Result.failure(Exception("HTTP $code"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

/** GET /api/apps/status: the TV's recently used apps and its CPU/RAM load. */
internal suspend fun TvApiClient.fetchAppsWithStatus(): Result<BackgroundAppData> =
    withContext(Dispatchers.IO) {
        val ip = authStore.getPairedTvIp() ?: return@withContext Result.failure(Exception("Not connected to TV"))
        val port = authStore.getPairedTvPort()
        val token = authStore.getAuthToken() ?: return@withContext Result.failure(Exception("Device not paired"))
        try {
            val conn = buildServerUrl(ip, port, "/api/apps/status").openConnection() as HttpURLConnection
            conn.connectTimeout = 3000
            conn.readTimeout = 3000
            conn.requestMethod = "GET"
            conn.setRequestProperty("Authorization", "Bearer $token")
            val code = conn.responseCode
            if (code != HttpURLConnection.HTTP_OK) return@withContext Result.failure(Exception("HTTP $code"))
            val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
            val apps = ArrayList<BackgroundAppInfo>()
            val array = json.optJSONArray("apps") ?: JSONArray()
            for (i in 0 until array.length()) {
                val app = array.optJSONObject(i) ?: continue
                val pkg = app.optString("packageName")
                if (pkg.isBlank()) continue
                apps.add(BackgroundAppInfo(pkg, app.optString("appName", pkg), app.optLong("lastTimeUsed", 0L)))
            }
            val m = json.optJSONObject("metrics") ?: JSONObject()
            val metrics = SystemMetrics(
                m.optDouble("cpuPercent", 0.0).toInt(),
                m.optDouble("ramPercent", 0.0).toInt(),
                m.optDouble("usedRamMb", 0.0).toInt(),
                m.optDouble("totalRamMb", 0.0).toInt(),
            )
            Result.success(BackgroundAppData(apps, metrics))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

/** POST /api/parental/episode-sleep {episodes, pin?}: sleep after that many episodes, 0 turns it off. */
internal suspend fun TvApiClient.postEpisodeSleep(episodes: Int, pin: String?): Result<Boolean> =
    postParental("/api/parental/episode-sleep", JSONObject().put("episodes", episodes), pin)
