package app.audio

import app.lambda.NullaryLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun startHttpStreamJob(
    service: MobileAudioRouter,
    onStarted: NullaryLambda?,
) {
    service.startAudioTrack()
    service.startMonitoring()
    // Cancel any previous HTTP loop so only one loop writes to the audio track.
    service.httpFallbackJob?.cancel()
    service.httpFallbackJob = service.scope.launch(Dispatchers.IO) {
        httpAudioStreamJob(service)
    }
    onStarted?.invoke()
}
