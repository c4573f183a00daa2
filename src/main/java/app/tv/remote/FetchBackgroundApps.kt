package app.tv.remote

import android.util.Log
import com.selmelin.remote.model.BackgroundAppData
import com.selmelin.remote.model.BackgroundAppInfo
import com.selmelin.remote.model.SystemMetrics
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * GET /api/apps/status: the apps running in the TV's background with when each was last used, and
 * the TV's CPU and memory use. Plain JSON with the Bearer token, like the other process endpoints.
 */
suspend fun TvApiClient.fetchBackgroundApps(): Result<BackgroundAppData> = withContext(Dispatchers.IO) {
    val ip = authStore.getPairedTvIp() ?: return@withContext Result.failure(Exception("TV IP not configured"))
    val port = authStore.getPairedTvPort()
    val token = authStore.getAuthToken() ?: return@withContext Result.failure(Exception("Device not paired"))
    try {
        val conn = buildServerUrl(ip, port, "/api/apps/status").openConnection() as HttpURLConnection
        conn.connectTimeout = 3000
        conn.readTimeout = 5000
        conn.requestMethod = "GET"
        conn.setRequestProperty("Authorization", "Bearer $token")
        val code = conn.responseCode
        if (code != HttpURLConnection.HTTP_OK) return@withContext Result.failure(Exception("HTTP $code"))
        val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
        val apps = ArrayList<BackgroundAppInfo>()
        val list = json.optJSONArray("apps")
        if (list != null) {
            for (i in 0 until list.length()) {
                val o = list.getJSONObject(i)
                val pkg = o.optString("packageName")
                if (pkg.isEmpty()) continue
                apps.add(BackgroundAppInfo(pkg, o.optString("appName", pkg), o.optLong("lastTimeUsed")))
            }
        }
        val m = json.optJSONObject("metrics")
        val metrics = if (m == null) SystemMetrics() else SystemMetrics(
            m.optDouble("cpuPercent", 0.0).toInt(),
            m.optDouble("ramPercent", 0.0).toInt(),
            m.optDouble("usedRamMb", 0.0).toInt(),
            m.optDouble("totalRamMb", 0.0).toInt(),
        )
        Result.success(BackgroundAppData(apps, metrics))
    } catch (e: Exception) {
        Log.e(logTag, "Failed to fetch background apps: ${e.message}")
        Result.failure(e)
    }
}
