package app.tv.remote

import app.utils.MediaHubUtils
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs the TV discovery sequence. Lookups attempted in order:
 *
 * 1. Same-device lookups (127.0.0.1 and Android emulator host alias).
 * 2. Full parallel scan of the local /24 subnet, skipped on an emulator
 *    that already found a TV in step 1.
 */
internal class TvDiscoveryTask(private val discoverer: TvApiClient) {

    /**
     * Same-device and subnet results are appended to one list, and this method does not remove
     * duplicates.
     */
    suspend fun discover(): List<DiscoveredTv> {

        val results = mutableListOf<DiscoveredTv>()

        // ---- Same-device lookups ----
        for (ip in listOf("127.0.0.1", "10.0.2.2")) {
            // Any failure on an address, such as an 800 ms timeout, a refused connection or bad
            // JSON, moves on to the next address.
            try {
                val conn = URL("http://$ip:8765/api/info")
                        .openConnection() as HttpURLConnection
                conn.connectTimeout = 800
                conn.readTimeout = 800
                conn.requestMethod = "GET"
                if (conn.responseCode == 200) {
                    val body = conn.inputStream.bufferedReader().use { it.readText() }
                    val json = JSONObject(body)
                    // Only servers whose tvName contains "SelmeLin" count; anything else
                    // answering on 8765 is ignored.
                    if (json.optString("tvName", "").contains("SelmeLin")) {
                        val serverId =
                                if (json.has("serverId"))
                                        json.optString("serverId")
                                else null
                        val displayName = json.optString("tvName", "SelmeLin TV")
                        val finalName =
                                if (ip == "127.0.0.1" &&
                                                !MediaHubUtils.isEmulator()
                                ) {
                                    // On a real device, a loopback answer is labelled as coming
                                    // through a bridge.
                                    displayName + " (PC Emulator / USB Bridge)"
                                } else displayName
                        results.add(
                                DiscoveredTv(
                                        finalName,
                                        8765,
                                        ip,
                                        serverId
                                )
                        )
                        break
                    }
                }
            } catch (_: Exception) {}
        }

        // Early return for forwarded emulators
        if (MediaHubUtils.isEmulator() && results.isNotEmpty()) {
            return results
        }

        // ---- Subnet scan ----
        val subnetPrefix = discoverer.findLocalSubnetPrefix()
        // Without a subnet prefix, only same-device results are returned.
        if (subnetPrefix != null) {
            // At most 16 probes run at once.
            val semaphore = Semaphore(16)

            // coroutineScope returns only after every probe has finished.
            coroutineScope {
                SubnetScanner(results, semaphore, subnetPrefix).scan(this)
            }
        }

        return results
    }
}
