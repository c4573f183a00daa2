/*
 * Queries the TV's status endpoint and converts the JSON reply into a TvStatus, making at most two
 * attempts. Each attempt builds the URL, opens an authorized GET through the client and, on 200,
 * parses the body. On that path it also updates the client's playbackInfo and the auth store's
 * deviceRole before returning. A 401 ends the call at once. Other statuses and exceptions are kept
 * in lastError, and only connection-level errors after the first attempt pause briefly before
 * trying again. If no attempt succeeds, the last recorded error is returned.
 */
package app.tv.remote

import app.compat.Logger
import app.utils.MediaHubUtils
import com.selmelin.remote.model.TvStatus
import java.io.EOFException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import kotlinx.coroutines.delay
import org.json.JSONObject

object TvStatusFetcher {
    suspend fun fetch(client: TvApiClient): Result<TvStatus> {
        // The port is read without a null check; only the IP decides whether a TV is configured.
        val tvIp = client.authStore.pairedTvIp ?: return Logger.fail("TV IP not configured")
        val tvPort = client.authStore.pairedTvPort
        // The token is checked only for presence here; this method never reads its value.
        if (client.authStore.authToken == null) return Logger.fail("Device not paired")

        var lastError: Exception? = null
        val attempts = 3
        
        // With attempts = 3, the range 1 until 3 gives i = 1 and i = 2, so no more than two
        // requests are made.
        for (i in 1 until attempts) {
            // Declared outside the try so the catch block can disconnect it; it stays null if the
            // failure came before the connection was opened.
            var conn: HttpURLConnection? = null
            try {
                val statusUrl = MediaHubUtils.buildServerUrl(tvIp, tvPort, "/api/status")
                
                conn = client.openAuthorizedConnection(statusUrl, "GET", 3500)
                
                val responseCode = conn.responseCode
                // A 401 returns at once and skips any remaining attempt.
                if (responseCode == 401) {
                    return Result.failure(Exception("401 Unauthorized"))
                }
                if (responseCode == 200) {
                    val json = JSONObject(client.readResponseBody(conn))
                    val playback = TvApiClient.parsePlaybackInfo(json.optJSONObject("playback"))
                    // The client's playbackInfo is replaced only when a playback block parses to
                    // non-null, so a missing block keeps the previous value while the TvStatus
                    // gets null.
                    if (playback != null) client.playbackInfo = playback
                    
                    val mesh = TvApiClient.parseMeshStatus(json.optJSONObject("mesh"))
                    // The role defaults to PARENT when absent, and it is written to the auth store
                    // on every 200 reply.
                    val deviceRole = json.optString("deviceRole", "PARENT")
                    client.authStore.deviceRole = deviceRole
                    
                    // With no parental object, the counts and the timer fall back to 0 and the
                    // expiry flag to false.
                    val parental = json.optJSONObject("parental")
                    val blockedAppsCount = parental?.optInt("blockedAppsCount", 0) ?: 0
                    val timerSeconds = parental?.optLong("screenTimerRemainingSeconds", 0) ?: 0L
                    val sleepEpisodes = parental?.optInt("episodeSleepRemaining", 0) ?: 0
                    val isTimerExpired = parental?.optBoolean("isScreenTimeExpired", false) ?: false
                    
                    // Optional strings use takeIf, so a missing or blank value becomes null.
                    // Several fields read a current key and fall back to an older one, e.g.
                    // isAdMutingEnabled tries isAdMuteActive and then true. The cinemaMatte fields
                    // read the same keys as their hide4kLogo counterparts, so each pair holds
                    // equal values. The autoAdSkip fields are null when the key is absent or JSON
                    // null.
                    val tvStatus = TvStatus(
                        activeApp = json.optString("activeApp", "UNKNOWN"),
                        activeAppName = json.optString("activeAppName").takeIf { !it.isNullOrBlank() },
                        foregroundPackage = json.optString("foregroundPackage").takeIf { !it.isNullOrBlank() },
                        isDnsActive = json.optBoolean("isDnsActive", false),
                        dnsPresetId = json.optString("dnsPresetId").takeIf { !it.isNullOrBlank() },
                        dnsPresetName = json.optString("dnsPresetName").takeIf { !it.isNullOrBlank() },
                        dnsPresetPrimaryIp = json.optString("dnsPresetPrimaryIp").takeIf { !it.isNullOrBlank() },
                        customDnsIp = json.optString("customDnsIp").takeIf { !it.isNullOrBlank() },
                        isAdSkipActive = json.optBoolean("isAdSkipActive", false),
                        isFastForwardAdsActive = json.optBoolean("isFastForwardAdsActive", false),
                        isAudioMuted = json.optBoolean("isAudioMuted", false),
                        isAdMutingEnabled = json.optBoolean("isAdMutingEnabled", json.optBoolean("isAdMuteActive", true)),
                        isEndTimeShowing = json.optBoolean("isEndTimeShowing", false),
                        isEndTimeEnabled = json.optBoolean("isEndTimeEnabled", false),
                        isHide4kLogoShowing = json.optBoolean("isHide4kLogoShowing", json.optBoolean("isCinemaMatteShowing", false)),
                        isHide4kLogoEnabled = json.optBoolean("isHide4kLogoEnabled", json.optBoolean("isCinemaMatteEnabled", false)),
                        cinemaMatteMode = json.optString("cinemaMatteMode", "CORNER_LOGO"),
                        hide4kLogoHeightPx = json.optInt("hide4kLogoHeightPx", json.optInt("cinemaMatteHeightPx", 50)),
                        isCinemaMatteShowing = json.optBoolean("isHide4kLogoShowing", json.optBoolean("isCinemaMatteShowing", false)),
                        isCinemaMatteEnabled = json.optBoolean("isHide4kLogoEnabled", json.optBoolean("isCinemaMatteEnabled", false)),
                        cinemaMatteHeightPx = json.optInt("hide4kLogoHeightPx", json.optInt("cinemaMatteHeightPx", 50)),
                        isHotstarAutoDismissOnPause = json.optBoolean("isHotstarAutoDismissOnPause", true),
                        cornerLogoWidthPx = json.optInt("cornerLogoWidthPx", 280),
                        cornerLogoHeightPx = json.optInt("cornerLogoHeightPx", 90),
                        isMacroRunning = json.optBoolean("isMacroRunning", false),
                        autoAdSkipSpeed = if (json.has("autoAdSkipSpeed") && !json.isNull("autoAdSkipSpeed")) json.optString("autoAdSkipSpeed") else null,
                        autoAdSkipMinutes = if (json.has("autoAdSkipMinutes") && !json.isNull("autoAdSkipMinutes")) json.optInt("autoAdSkipMinutes") else null,
                        isImeActive = json.optBoolean("isImeActive", false),
                        focusedInputId = json.optString("focusedInputId").takeIf { !it.isNullOrBlank() },
                        isSubtitlesEnabled = json.optBoolean("isSubtitlesEnabled", false),
                        subtitleFontScale = json.optDouble("subtitleFontScale", 1.0).toFloat(),
                        subtitleColor = json.optInt("subtitleColor", -1),
                        isSponsorBlockEnabled = json.optBoolean("isSponsorBlockEnabled", true),
                        isPlayerActive = json.optBoolean("isPlayerActive", false),
                        isPluginOverlayShowing = json.optBoolean("isPluginOverlayShowing", false),
                        playback = playback,
                        mesh = mesh,
                        isPro = json.optBoolean("isPro", false),
                        isSupporter = json.optBoolean("isSupporter", false),
                        tier = json.optString("tier", "lifetime"),
                        tierDisplayName = json.optString("tierDisplayName", "Acme Screen Premium"),
                        hasSavedKey = json.optBoolean("hasSavedKey", false),
                        maskedLicenseKey = json.optString("maskedLicenseKey").takeIf { !it.isNullOrBlank() },
                        remoteKeyAvailable = json.optBoolean("remoteKeyAvailable", false),
                        deviceRole = deviceRole,
                        blockedAppsCount = blockedAppsCount,
                        screenTimerRemainingSeconds = timerSeconds,
                        episodeSleepRemaining = sleepEpisodes,
                        isScreenTimeExpired = isTimerExpired,
                        isScreenInteractive = json.optBoolean("isScreenInteractive", true)
                    )
                    return Result.success(tvStatus)
                }
                // Any other HTTP status is retried right away
                lastError = Exception("HTTP $responseCode")
            } catch (e: Exception) {
                lastError = e
                // Only these three socket-level types count as transient; JSON parse errors and
                // any other exception end the loop on the first occurrence.
                val isTransient = lastError is SocketException || lastError is EOFException || lastError is SocketTimeoutException
                try {
                    // Errors from disconnect are swallowed so they cannot replace the error
                    // already recorded.
                    conn?.disconnect()
                } catch (ignored: Exception) {
                }
                // Connection-level errors get another attempt after a short pause
                if (isTransient && i != attempts - 1) {
                    // Example: a timeout on i = 1 passes the i != 2 check, so it waits 60 ms and
                    // tries again; a timeout on i = 2 fails that check and breaks.
                    delay(60)
                    continue
                } else {
                    break
                }
            }
        }
        
        // Every attempt that does not return sets lastError, so the fallback message is reached
        // only if the loop body never runs.
        return Result.failure(lastError ?: Exception("Status query failed"))
    }
}
