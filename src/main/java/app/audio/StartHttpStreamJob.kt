/*
 * Starts the audio track and monitoring, cancels any earlier HTTP stream job, launches a new one
 * on the IO dispatcher, then calls onStarted at once.
 */
package app.audio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.functions.Function0

internal fun startHttpStreamJob(
    service: MobileAudioRouter,
    onStarted: (() -> Unit)?,
) {
    service.startAudioTrack()
    service.startMonitoring()
    service.httpFallbackJob?.cancel()
    service.httpFallbackJob = service.scope.launch(Dispatchers.IO) {
        httpAudioStreamJob(service)
    }
    onStarted?.invoke()
}
