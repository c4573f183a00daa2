package app.tv.remote

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Probes every host of the local /24 on the paired TV's port with [TvApiClient.sendMediaUrl],
 * at most 16 at a time with a 500 ms timeout; the first host that proves to be the paired TV wins.
 */
internal suspend fun throttledScanTask(client: TvApiClient, targetServerId: String?, token: String?): DiscoveredTv? {
    val prefix = client.findLocalSubnetPrefix() ?: return null
    val port = client.authStore.pairedTvPort
    val permits = Semaphore(16)
    return coroutineScope {
        val probes = (1..254).map { i ->
            async { permits.withPermit { client.sendMediaUrl("$prefix$i", port, targetServerId, token, 500) } }
        }
        probes.firstNotNullOfOrNull { it.await() }.also { probes.forEach { it.cancel() } }
    }
}
