/*
 * Checks one address on a subnet for a Lumora TV server while holding a permit from the shared
 * semaphore. It skips hosts already in the found list, requests /api/info on port 8765 and returns
 * a DiscoveredTv only when the JSON tvName contains Lumora. Any other status, name or an exception
 * gives null.
 */
package app.tv.remote

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import org.json.JSONObject
import java.net.HttpURLConnection

suspend fun probeTv(
    probeMutex: Semaphore,
    subnet: String,
    i: Int,
    found: List<DiscoveredTv>,
): DiscoveredTv? {
    // Probes sharing this semaphore run at most its permit count at a time.
    return probeMutex.withPermit {
        // The subnet is joined to i with no separator, so it must end with a dot: 192.168.1. and 7
        // give 192.168.1.7.
        val host = "$subnet$i"
        // Skip hosts that were already discovered
        if (found.any { it.host == host }) return@withPermit null

        try {
            val connection = buildServerUrl(host, 8765, "/api/info")
                .openConnection() as HttpURLConnection
            connection.connectTimeout = 500
            connection.readTimeout    = 500
            connection.requestMethod  = "GET"

            if (connection.responseCode == 200) {
                val body = connection.inputStream
                    .bufferedReader()
                    .use { it.readText() }
                val json = JSONObject(body)
                if (json.optString("tvName", "").contains("Lumora")) {
                    DiscoveredTv(
                        json.optString("tvName", "Lumora TV"),
                        8765,
                        host,
                        json.optString("serverId").takeIf { json.has("serverId") },
                    )
                } else null
            } else null
        } catch (_: Exception) { null }
    }
}
