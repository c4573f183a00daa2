/*
 * Passes the speaker choice straight to deviceApi.setServerEnabled and does nothing else.
 */
package app.audio

internal suspend fun audioRouteSwitchJob(service: MobileAudioRouter, useSpeaker: Boolean) {
    service.deviceApi.setServerEnabled(useSpeaker)
}
