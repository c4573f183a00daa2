package app.remote.ui

import app.tv.remote.TvDiscoveryTask
import com.selmelin.remote.PairingActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs beside the NSD browse in PairingActivity.setupDeviceDiscovery: probes this device, the
 * emulator host and the local /24 for a TV's /api/info and lists each TV found; with none found
 * the "no TVs found" hint is shown.
 */
class DiscoverTvsCoroutine(private val activity: PairingActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val found = withContext(Dispatchers.IO) { TvDiscoveryTask(activity.getRemoteApp().apiClient).discover() }
        for (tv in found) activity.addDiscoveredTv(tv)
        PairingStatusTask(activity, 1).run()
    }
}
