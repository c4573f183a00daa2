package app.remote.ui

import app.tv.remote.DiscoveredTv
import app.tv.remote.HostProbeTask
import app.tv.remote.TvApiClient
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * NSD found-callback of ServiceLookupTask: each TV the discoverer resolves is probed on its own
 * coroutine by [HostProbeTask], which stores the first that proves to be the paired TV in [result]
 * and wakes the waiters on [lock]. The last argument is the decompiled lambda's selector.
 */
class DevicePairingHandler(
    private val result: Ref.ObjectRef<DiscoveredTv?>,
    private val targetServerId: String?,
    private val lock: Object,
    private val client: TvApiClient,
    private val token: String?,
    @Suppress("UNUSED_PARAMETER") variant: Int,
) : (DiscoveredTv) -> Unit {
    override fun invoke(tv: DiscoveredTv) {
        CoroutineScope(Dispatchers.IO).launch {
            HostProbeTask(client, tv, targetServerId, token, result, lock).run()
        }
    }
}
