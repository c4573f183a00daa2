/*
 * Starts the audio track and monitoring, then cancels any earlier feeder and playout jobs so only
 * one pair runs. It then launches two IO coroutines, one running UdpAudioReceiver on the socket
 * and one running playoutFeeder with the clock sync client. onStarted fires right after both are
 * launched.
 */
package app.audio

import java.net.DatagramSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.functions.Function0

internal fun startUdpStreamJob(
    service: MobileAudioRouter,
    socket: DatagramSocket,
    clockSyncClient: ClockSyncClient,
    onStarted: (() -> Unit)?,
) {
    service.startAudioTrack()
    service.startMonitoring()

    service.feederJob?.cancel()
    service.playoutJob?.cancel()

    service.feederJob = service.scope.launch(Dispatchers.IO) {
        (UdpAudioReceiver(service, socket, null) as suspend CoroutineScope.() -> Unit)(this)
    }

    service.playoutJob = service.scope.launch(Dispatchers.IO) {
        playoutFeeder(service, clockSyncClient)
    }

    onStarted?.invoke()
}
