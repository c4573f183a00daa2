package app.timeout

import android.net.nsd.NsdServiceInfo
import android.util.Log
import app.tv.remote.TvDiscoverer

/**
 * Posted by [TvDiscoverer.resolveNext] when it starts resolving [service]: if the resolve has not
 * ended when this runs, it is given up and the next queued service is resolved. The last argument
 * is the decompiled lambda's selector; this class has the one body.
 */
class ResolveTimeoutTask(
    private val discoverer: TvDiscoverer,
    private val service: NsdServiceInfo,
    private val callback: Function1<Any?, Any?>,
    @Suppress("UNUSED_PARAMETER") variant: Int,
) : Runnable {
    override fun run() {
        Log.w(discoverer.tag, "Resolve timed out for ${service.serviceName}")
        discoverer.abortResolve(callback)
    }
}
