package app.tv.remote

import kotlin.jvm.internal.Ref

/**
 * Calls [TvApiClient.sendMediaUrl] for [endpoint]. If it returns a
 * result AND [resultHolder] is still `null`, the result is stored and
 * all waiters on [lock] are notified so the coordinating thread can
 * move on immediately.
 */
internal class HostProbeTask(
        private val discoverer: TvApiClient,
        private val endpoint: DiscoveredTv,
        private val sessionKey: String?,
        private val deviceName: String?,
        private val resultHolder: Ref.ObjectRef<DiscoveredTv?>,
        private val lock: Object,
) {
    /**
     * The first non-null result wins; later results are dropped. A null result stores nothing and
     * notifies no one.
     */
    suspend fun run() {
        val discovered =
                discoverer.sendMediaUrl(
                        ip = endpoint.host,
                        port = endpoint.port,
                        targetServerId = sessionKey,
                        token = deviceName,
                        timeoutMs = 1000
                )
        if (discovered != null) {
            if (resultHolder.element == null) {
                resultHolder.element = discovered
                // notifyAll must be called while holding the monitor, or it throws
                // IllegalMonitorStateException.
                synchronized(lock) {
                    lock.notifyAll()
                }
            }
        }
    }
}
