package app.tv.remote

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Resolve listener for both NSD browsers. Mode 0 ([owner] a [TvDiscoverer]): hands the callback the
 * resolved [DiscoveredTv] and ends the resolve so the next queued service is resolved. Mode 1
 * ([owner] a [TvNetworkScanner]): records the device under its address and hands the callback the
 * sorted device list on the main thread.
 */
class ServiceResolveListener(
    private val owner: Any,
    private val mode: Int,
    private val callback: Function1<Any?, Any?>,
) : NsdManager.ResolveListener {

    override fun onResolveFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
        if (mode == 0) {
            val discoverer = owner as TvDiscoverer
            Log.w(discoverer.tag, "Resolve failed for ${serviceInfo?.serviceName}: error $errorCode")
            discoverer.abortResolve(callback)
        } else {
            Log.w((owner as TvNetworkScanner).logTag, "Resolve failed for ${serviceInfo?.serviceName}: error $errorCode")
        }
    }

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
        val host = serviceInfo.host?.hostAddress
        if (mode == 0) {
            val discoverer = owner as TvDiscoverer
            if (host != null) callback(DiscoveredTv(serviceInfo.serviceName, serviceInfo.port, host, null))
            discoverer.abortResolve(callback)
        } else if (host != null) {
            val scanner = owner as TvNetworkScanner
            scanner.discoveredServices[host] = DiscoveredTvDevice(serviceInfo.serviceName, host, false, true)
            CoroutineScope(Dispatchers.Main).launch(block = SortedServiceListJob(scanner, null, callback) as suspend CoroutineScope.() -> Unit)
        }
    }
}
