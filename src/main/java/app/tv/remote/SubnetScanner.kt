package app.tv.remote

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore

/**
 * Probes hosts 1..254 of [subnet] in parallel, with concurrency limited
 * by [semaphore]. Once all probes have finished, every host that
 * answered is added to [into].
 */
internal class SubnetScanner(
        private val into: MutableList<DiscoveredTv>,
        private val semaphore: Semaphore,
        private val subnet: String,
) {

    /**
     * Awaits probes in host order 1..254. Returns true only if addAll changed [into].
     */
    suspend fun scan(scope: CoroutineScope): Boolean {
        val deferreds =
                (1..254).map { n ->
                    scope.async { probeTv(semaphore, subnet, n, into) }
                }
        val found = ArrayList<DiscoveredTv>()
        deferreds.forEach { deferred ->
            val tv = deferred.await()
            if (tv != null) {
                found.add(tv)
            }
        }
        // Hosts found by the scan go into [into] in one call, after every probe has finished.
        return into.addAll(found)
    }
}
