/*
 * Connects audio routing to the paired TV. It starts the route monitor, binds a UDP socket, starts
 * clock sync, then asks the TV for a UDP stream on the socket's port. If that fails, it falls back
 * to the HTTP stream through setMeshFlags. On either success it marks routing active, saves the
 * enabled flag and starts the matching stream job on the main dispatcher. If both requests fail,
 * or anything throws, stopAll tears things down and the error goes to onRouteChanged on the main
 * dispatcher.
 */
package app.audio

import app.compat.Logger
import java.net.DatagramSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

internal suspend fun connectTvAudioJob(
    service: MobileAudioRouter,
    onRouteChanged: ((String) -> Unit)?,
    onStarted: (() -> Unit)?,
) {
    try {
        service.statusState.value = "Connecting..."
        
        val ip = service.authStore.pairedTvIp
        // With no paired TV it reports through NoPairedTvCoroutine and returns before any monitor,
        // socket or clock sync exists, so there is nothing to stop.
        if (ip.isNullOrBlank()) {
            withContext(Dispatchers.Main, NoPairedTvCoroutine(service, onRouteChanged, null) as suspend CoroutineScope.() -> Any?)
            return
        }

        service.routeMonitor.start()

        // Tries fixed port 8770 first; if binding throws, port 0 lets the system pick a free port
        // with the same options, and localPort below reports whichever was bound.
        val socket = try {
            DatagramSocket(8770).apply {
                reuseAddress = true
                receiveBufferSize = 131072
                soTimeout = 3000
            }
        } catch (e: Exception) {
            DatagramSocket(0).apply {
                reuseAddress = true
                receiveBufferSize = 131072
                soTimeout = 3000
            }
        }
        service.socket = socket
        val port = socket.localPort

        val clockSync = ClockSyncClient(ip)
        service.clockSync = clockSync
        // A null job counts as not active, so a freshly built client is always started.
        if (clockSync.job?.isActive != true) {
            clockSync.start()
        }

        val muteTv = service.muteTvState.value
        val deviceId = service.authStore.deviceId
        // The TV is told the local port read above, so the ephemeral fallback port still works.
        val udpResult = service.deviceApi.sendRemoteCommand(port, deviceId)

        if (udpResult.isSuccess) {
            service.activeState.value = true
            service.authStore.setAudioRoutingEnabled(true)
            service.statusState.value = "● Live Audio Connected (UDP)"
            withContext(Dispatchers.Main) {
                startUdpStreamJob(service, socket, clockSync, onStarted)
            }
            return
        }

        // Fall back to the HTTP stream if the UDP stream could not be started
        val tcpResult = service.deviceApi.setMeshFlags(true, muteTv)
        if (tcpResult.isSuccess) {
            service.activeState.value = true
            service.authStore.setAudioRoutingEnabled(true)
            service.statusState.value = "● Live Audio Connected (HTTP)"
            withContext(Dispatchers.Main) {
                startHttpStreamJob(service, onStarted)
            }
            return
        }

        service.stopAll()
        // The message is taken from the UDP failure, not from the HTTP one.
        val error = udpResult.exceptionOrNull()?.message ?: "Failed to start TV audio routing"
        service.statusState.value = "Connection Failed"
        withContext(Dispatchers.Main, ReportMessageCoroutine(onRouteChanged, error, null) as suspend CoroutineScope.() -> Any?)
    } catch (e: Exception) {
        service.stopAll()
        service.statusState.value = Logger.concat("Error: ", e.message)
        withContext(Dispatchers.Main, ReportErrorCoroutine(onRouteChanged, e, null) as suspend CoroutineScope.() -> Any?)
    }
}
