/*
 * Probes one subnet address on port 5555; if it answers, records that address in the scanner's
 * shared device map and notifies the callback on the main thread.
 */
package app.tv.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdbPortProber(
    private val subnet: String,
    private val hostSuffix: Int,
    private val discovery: TvNetworkScanner,
    private val callback: (List<DiscoveredTvDevice>) -> Unit
) {
    suspend fun probe() {
        val ip = "$subnet.$hostSuffix"
        if (discovery.isPortOpen(ip, 5555, 250)) {
            // Keyed by IP, so an address already in the map is updated rather than added twice.
            discovery.getDiscoveredServices()[ip] = discovery.getDiscoveredServices()[ip]?.let { DiscoveredTvDevice.copy(it, null, true, false, 9) }
                ?: DiscoveredTvDevice("Android TV (Port 5555)", ip, true, false)
            withContext(Dispatchers.Main, SortedServiceNamesJob(discovery, null, callback) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
        }
    }
}
