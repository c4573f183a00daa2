package app.tv.remote

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap

/**
 * Two-strategy TV discovery:
 *
 *  1. **Cast / NSD** — register an [NsdManager] discovery listener for
 *     `_googlecast._tcp.` services ([ServiceDiscoveryListener]) and record
 *     each resolved one as a Cast device.
 *
 *  2. **Subnet port scan** — [AdbSubnetScanner] checks this device and the
 *     emulator host, then probes the ADB port 5555 on every host of the
 *     local /24 subnet.
 *
 * Both strategies record devices by address, so a TV both find is listed
 * once. Stop any running discovery by calling [stopDiscovery].
 */
class TvNetworkScanner(
    context: Context,
) {
    @JvmField val logTag = "TvNetworkScanner"

    @JvmField val nsdManager: NsdManager? =
        context.getSystemService(Context.NSD_SERVICE) as? NsdManager

    /**
     * Keyed by host address, so a later report for the same host replaces (or, for ADB, updates)
     * the earlier entry; every change hands the callback the sorted list.
     */
    @JvmField val discoveredServices = ConcurrentHashMap<String, DiscoveredTvDevice>()
    fun getDiscoveredServices(): MutableMap<String, DiscoveredTvDevice> = discoveredServices
    private var discoveryListener: NsdManager.DiscoveryListener? = null
    /**
     * Set only from the listener callbacks, so it tracks what the platform reported rather than
     * what was requested.
     */
    @JvmField var discovering = false

    /** The running subnet-scan coroutine job. */
    private var discoveryJob: Job? = null

    // ── Public API ──────────────────────────────────────────────────────────

    /**
     * Begin both discovery strategies.
     *
     * @param scope  Coroutine scope to launch the subnet scanner in.
     * @param onTvFound Called with the IP of a TV that responds, either via
     *                  Cast/NSD or subnet scan.
     */
    fun startDiscovery(
        scope: LifecycleCoroutineScope,
        onTvFound: (List<DiscoveredTvDevice>) -> Unit,
    ) {
        // Cancels any previous sweep and releases the previous listener before new ones start, so
        // repeated calls never leave two scans running.
        stopDiscovery()
        discoveredServices.clear()

        // ── Strategy 1: Google Cast NSD ──────────────────────────────────
        if (nsdManager != null && !discovering) {
            // A fresh listener per call, since the platform ties one running discovery to each
            // listener object.
            val listener = app.tv.remote.ServiceDiscoveryListener(this, onTvFound)
            discoveryListener = listener
            try {
                nsdManager.discoverServices("_googlecast._tcp.", NsdManager.PROTOCOL_DNS_SD, listener)
            } catch (e: Exception) {
                Log.w(logTag, "Failed to start Cast NSD discovery: ${e.message}")
                // A failed start leaves only the subnet sweep running; that sweep is launched
                // regardless.
                discovering = false
            }
        }

        // ── Strategy 2: Subnet port scan (concurrent) ────────────────────
        discoveryJob =
            scope.launch(Dispatchers.IO) {
                with(AdbSubnetScanner(this@TvNetworkScanner, onTvFound)) { scan() }
            }
    }

    /** Stop all active discovery (cancels the coroutine and the NSD listener). */
    fun stopDiscovery() {
        // Cancellation is cooperative; a probe already blocked in a socket connect still runs
        // until its own timeout.
        discoveryJob?.cancel()
        discoveryJob = null

        if (discovering) {
            discoveryListener?.let { listener ->
                try {
                    nsdManager?.stopServiceDiscovery(listener)
                } catch (_: Exception) { }
                discovering = false
            }
        }
        // Cleared even when discovery never reported a start.
        discoveryListener = null
    }

    // ── Scan helpers ────────────────────────────────────────────────────────

    /**
     * Try connecting via ICMP-free TCP probe on [host]:[port] with a
     * [timeoutMs] millisecond timeout.  Returns `true` if the TCP handshake
     * completes (meaning something is listening on that port).
     */
    fun isPortOpen(
        host: String,
        port: Int,
        timeoutMs: Int,
    ): Boolean {
        // Refused, unreachable and timed-out connects all count as closed.
        return try {
            // `use` closes the socket whether the connect succeeds or throws.
            Socket().use { socket ->
                socket.connect(InetSocketAddress(host, port), timeoutMs)
                true
            }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Perform the actual concurrent subnet sweep.  Calls [onFound] for every
     * TV IP discovered (the caller de-duplicates).
     */
    private suspend fun scanIPv(
        onFound: (String) -> Unit,
    ) {
        // Worst case is 254 hosts / 16 at a time ≈ 16 rounds × 1 s ≈ 16 s, so the 15 s cap can end
        // the sweep before the last hosts are probed.
        withTimeoutOrNull(SCAN_TIMEOUT_MS) {
            // With no private IPv4 address the sweep ends without probing anything.
            val subnetBase = getLocalSubnetBase() ?: return@withTimeoutOrNull

            val semaphore = kotlinx.coroutines.sync.Semaphore(SCAN_CONCURRENCY)

            coroutineScope {
                // .0 and .255 are the network and broadcast addresses of a /24, so only .1–.254
                // are probed.
                for (i in 1..254) {
                    val host = "$subnetBase.$i"
                    // Acquired before launching, so the loop suspends here and at most
                    // SCAN_CONCURRENCY probes are in flight.
                    semaphore.acquire()
                    launch(Dispatchers.IO) {
                        try {
                            if (isPortOpen(host, TARGET_PORT, CONNECT_TIMEOUT_MS)) {
                                // Runs on an IO worker thread, possibly concurrently with other
                                // probes, so the callback must tolerate that.
                                onFound(host)
                                // This cancels only this probe's own coroutine; the other probes
                                // keep running and may report more hosts.
                                cancel()
                            }
                        } finally {
                            // In `finally` so a cancelled or failed probe still frees its slot.
                            semaphore.release()
                        }
                    }
                }
            }
        }
    }

    // ── NSD listener ────────────────────────────────────────────────────────

    /**
     * Listens for Google Cast NSD announcements on the local network.
     * When a device whose name looks like a TV is found its IP is emitted
     * so the caller can try connecting to it.
     */
    private inner class ServiceDiscoveryListener(
        private val onTvFound: (String) -> Unit,
    ) : NsdManager.DiscoveryListener {

        override fun onDiscoveryStarted(regType: String?) {
            discovering = true
        }

        override fun onDiscoveryStopped(serviceType: String?) {
            discovering = false
        }

        override fun onStartDiscoveryFailed(serviceType: String?, errorCode: Int) {
            discovering = false
        }

        override fun onStopDiscoveryFailed(serviceType: String?, errorCode: Int) { }

        /**
         * `resolveService` and `host` are deprecated on newer API levels.
         */
        @Suppress("DEPRECATION")
        override fun onServiceFound(nsdServiceInfo: NsdServiceInfo?) {
            val info = nsdServiceInfo ?: return
            val name = info.serviceName ?: return

            // Heuristic: device names containing common TV / TV-box words are
            // worth an immediate probe.
            val looksLikeTv = name.lowercase().let { n ->
                "mediahub" in n || "tv" in n || "box" in n ||
                    "samsung" in n || "lg" in n || "android" in n
            }
            // The name test is a plain substring match, so any name containing "tv", "lg", "box"
            // and so on qualifies.
            if (looksLikeTv) {
                // Resolve to obtain the host address.
                try {
                    // Resolve failures and exceptions are dropped; such a device can still be
                    // found by the subnet sweep.
                    nsdManager?.resolveService(info, object : NsdManager.ResolveListener {
                        override fun onResolveFailed(error: NsdServiceInfo?, errorCode: Int) { }
                        override fun onServiceResolved(resolved: NsdServiceInfo?) {
                            // The address may be an IPv4 or IPv6 literal.
                            val hostAddr = resolved?.host?.hostAddress ?: return
                            onTvFound(hostAddr)
                        }
                    })
                } catch (_: Exception) { }
            }
        }

        override fun onServiceLost(nsdServiceInfo: NsdServiceInfo?) {
            nsdServiceInfo?.serviceName?.let { discoveredServices.remove(it) }
        }
    }

    // ── Static helpers ──────────────────────────────────────────────────────

    private companion object {
        /** Maximum overall time budget for a single scan attempt. */
        const val SCAN_TIMEOUT_MS = 15_000L

        /** Maximum number of scan coroutines running in parallel. */
        const val SCAN_CONCURRENCY = 16

        /** Port probed on every host of the subnet. */
        const val TARGET_PORT = 3000

        /** Per-host socket connect timeout in milliseconds (1 s). */
        const val CONNECT_TIMEOUT_MS = 1_000

        /**
         * Derive the /24 subnet base (first 3 octets) for the device's current
         * local IPv4 address.  Returns null if no suitable non-loopback IP is found.
         */
        private fun getLocalSubnetBase(): String? {
            // If interfaces cannot be listed, the sweep is skipped.
            val interfaces =
                runCatching { NetworkInterface.getNetworkInterfaces().toList() }
                    .getOrElse { return null }

            for (iface in interfaces) {
                // Loopback, down and virtual interfaces never give a usable LAN address.
                if (iface.isLoopback || !iface.isUp || iface.isVirtual) continue
                for (addr in iface.interfaceAddresses) {
                    val ip = (addr.address as? Inet4Address) ?: continue
                    val bytes = ip.address // 4-byte array
                    // Only care about private RFC-1918 space
                    val isPrivate =
                        when (bytes[0].toInt().and(0xFF)) {
                            10 -> true
                            172 -> bytes[1].toInt().and(0xFF) in 16..31
                            192 -> bytes[1].toInt().and(0xFF) == 168
                            else -> false
                        }
                    if (!isPrivate) continue
                    return "${bytes[0].toInt() and 0xFF}.${bytes[1].toInt() and 0xFF}.${bytes[2].toInt() and 0xFF}"
                }
            }
            return null
        }
    }
}
