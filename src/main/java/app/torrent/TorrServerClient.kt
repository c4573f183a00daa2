/*
 * Talks over HTTP to a torrent server on 127.0.0.1. It checks liveness through /echo and pushes
 * RAM-only settings sized to the device's total memory. It also reads download statistics from
 * /stat and parses them into TorrServerStats. fetchStats always uses serverPort, while
 * applySettings and isEchoOk take their port from the caller.
 */
package app.torrent

import android.app.ActivityManager
import android.content.Context
import app.compat.Logger
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

internal object TorrServerClient {
    /** TorrServer's port: the system property "selmelin.torrserver.port" (a stand-in's port in tests), else 8090. */
    val serverPort: Int get() = System.getProperty("selmelin.torrserver.port")?.toIntOrNull() ?: 8090

    /**
     * Produces {"action":"set","sets":{...}} with disk use off, an empty save path and cache
     * removal on drop. As a result, pieces live only in memory, up to cacheSize bytes.
     */
    fun buildSettingsJson(cacheSize: Long, connectionsLimit: Int): String {
        val settings = JSONObject().apply {
            put("action", "set")
            put("sets", JSONObject().apply {
                put("UseDisk", false)
                put("CacheSize", cacheSize)
                put("TorrentsSavePath", "")
                put("RemoveCacheOnDrop", true)
                put("ReaderReadAHead", 95)
                put("PreloadCache", 30)
                put("ResponsiveMode", true)
                put("ConnectionsLimit", connectionsLimit)
            })
        }
        return settings.toString()
    }

    fun applySettings(context: Context, port: Int) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        // 500 MiB is the fallback when no ActivityManager is available.
        var cacheSize = 500L * 1024L * 1024L

        activityManager?.let { manager ->
            manager.getMemoryInfo(memInfo)
            // totalMem is the device's total RAM, so a device reporting 6000 MiB falls in the 5500
            // tier and gets a 750 MiB cache.
            val availableMb = memInfo.totalMem / (1024L * 1024L)
            cacheSize = when {
                availableMb >= 7500L -> 1024L * 1024L * 1024L
                availableMb >= 5500L -> 750L * 1024L * 1024L
                availableMb >= 3500L -> 500L * 1024L * 1024L
                else -> 250L * 1024L * 1024L
            }
        }

        try {
            val connection = URL("http://127.0.0.1:$port/settings").openConnection() as HttpURLConnection
            connection.connectTimeout = 2000
            connection.readTimeout = 2000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")

            // The connection limit is fixed at 60 regardless of memory.
            val settingsJson = buildSettingsJson(cacheSize, 60)
            connection.outputStream.use { output -> output.write(settingsJson.toByteArray(Charsets.UTF_8)) }
            // Reading responseCode sends the request and waits for the reply. The code itself is
            // discarded, so a rejected POST goes unnoticed.
            connection.responseCode
        } catch (e: Exception) {
            // Failure is only logged, and the server keeps whatever settings it had.
            Logger.w("Failed to apply RAM-only TorrServer settings: ", e.message, "MobileTorrentEngine")
        }
    }

    fun fetchStats(infoHash: String?): TorrServerStats? {
        // A blank or null hash asks for overall stats. Otherwise the hash is trimmed and
        // lowercased, so " ABC " becomes "stat?hash=abc".
        val statusPath = if (infoHash.isNullOrBlank()) {
            "stat"
        } else {
            "stat?hash=${infoHash.trim().lowercase(Locale.ROOT)}"
        }
        return try {
            val connection = URL("http://127.0.0.1:$serverPort/$statusPath").openConnection() as HttpURLConnection
            connection.connectTimeout = 1500
            connection.readTimeout = 1500
            connection.requestMethod = "GET"
            // Any non-2xx status, like any exception below, yields null rather than zeroed stats.
            if (connection.responseCode !in 200..299) return null
            connection.inputStream.bufferedReader(Charsets.UTF_8).use { reader -> parseStats(reader.readText()) }
        } catch (_: Exception) {
            null
        }
    }

    fun isEchoOk(port: Int): Boolean = try {
        val connection = URL("http://127.0.0.1:$port/echo").openConnection() as HttpURLConnection
        connection.connectTimeout = 1000
        connection.readTimeout = 1000
        connection.requestMethod = "GET"
        connection.responseCode in 200..299
    } catch (_: Exception) {
        false
    }

    /**
     * Each count falls back to an older key when the primary one is absent, so a body with only
     * "peers":4 gives 4 active peers. Malformed JSON yields all zeros instead of throwing.
     */
    fun parseStats(json: String): TorrServerStats = try {
        val obj = JSONObject(json)
        TorrServerStats(
            obj.optLong("download_speed", 0L),
            obj.optInt("active_peers", obj.optInt("peers", 0)),
            obj.optInt("connected_seeders", obj.optInt("seeds", 0)),
            obj.optLong("loaded_size", obj.optLong("loaded_bytes", 0L)),
            obj.optLong("preloaded_bytes", 0L)
        )
    } catch (_: Exception) {
        TorrServerStats(0, 0, 0, 0, 0)
    }
}
