package app.tv.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdbPortProber(
    private val host: String,
    private val port: Int,
    private val discovery: TvNetworkScanner,
    private val callback: (List<DiscoveredTvDevice>) -> Unit
) {
    suspend fun probe() {
        val serviceKey = "$host.$port"
        if (discovery.isPortOpen(serviceKey, 5555, 250)) {
            // An existing entry keeps its fields and only gains isAdbReady.
            discovery.getDiscoveredServices()[serviceKey] = discovery.getDiscoveredServices()[serviceKey]?.let { DiscoveredTvDevice.copy(it, null, true, false, 9) }
                ?: DiscoveredTvDevice("Android TV (Port 5555)", serviceKey, true, false)
            withContext(Dispatchers.Main, SortedServiceNamesJob(discovery, null, callback) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
        }
    }
}
