/*
 * Polls the server for TV status until the enclosing scope is cancelled. Each success feeds the
 * activity's stored status, the auth store and many widgets. It also decides whether to launch
 * license activation or a TV refresh, throttled through the shared lastCommandTime. Each failure
 * either resets pairing on 401 or raises retryCount, which drives the connection badge, a
 * reconnect attempt and the next delay. The loop sets views directly, so it has to run on the main
 * thread.
 */
package app.remote.ui

import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.selmelin.remote.MainActivity
import com.selmelin.remote.R
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.theme.ColorResolver
import androidx.lifecycle.lifecycleScope

/**
 * Defined on CoroutineScope so the activation and refresh jobs launched inside become children of
 * the caller's scope, and isActive reads that scope's state.
 */
suspend fun CoroutineScope.pollTvStatusLoop(activity: MainActivity) {
    while (isActive) {
        val result = activity.remoteApp.apiClient.loadServerInfo()

        result.onSuccess { s ->
            // Notify on a focused input change unless suppressed or the user acted within the last 6 seconds
            val prevStatus = activity.tvStatus
            // The first poll never notifies because prevStatus is null, and changes to or from a
            // null focused input are ignored too.
            if (s.focusedInputId != null && prevStatus != null && prevStatus.focusedInputId != null && s.focusedInputId != prevStatus.focusedInputId) {
                // Example: if lastActivity is 4000 ms of uptime ago, 4000 is not above 6000, so
                // the callback is skipped.
                if (!activity.feedbackMuted && (SystemClock.uptimeMillis() - activity.lastActivity > 6000)) {
                    if (activity.bluetoothStatus != null) {
                        activity.bluetoothStatus!!.invoke()
                    }
                }
            }
            // This becomes prevStatus on the next poll.
            activity.tvStatus = s
            activity.remoteApp.authStore.setProActive(s.isPro)
            activity.remoteApp.authStore.setSupporterActive(s.isSupporter)
            activity.remoteApp.authStore.setLicenseTier(s.tier)
            // Clearing these lets a later outage show Reconnecting again, and lets an idle loop go
            // back from a 5000 ms to a 2500 ms delay.
            activity.retryCount = 0
            activity.isDirty = false
            activity.tvConnectionStatus.setText("● Server: Connected")
            activity.tvConnectionStatus.setBackgroundResource(R.drawable.bg_status_active)
            activity.tvConnectionStatus.setTextColor(activity.getColor(R.color.blurplay_green))

            // Re-sync the license with the TV at most every 10 seconds
            val savedKey = activity.remoteApp.authStore.getSavedLicenseKey()
            // The phone counts as a supporter if the auth store says so or if the saved key
            // contains "supporter" in any case.
            val localCheck =
                activity.remoteApp.authStore.isSupporterActive() || (savedKey != null && savedKey.contains(
                    "supporter", ignoreCase = true
                ))
            val tvCheck =
                s.isSupporter || s.tier == "supporter_yearly" // Check tier from server status

            // A pro TV, or a TV with no saved key, takes the activation path; a non-pro TV that
            // has a saved key takes the refresh path instead.
            if (s.isPro || !s.hasSavedKey) {
                // Activation is needed when the TV is neither pro nor holding a key, or when the
                // phone thinks it is a supporter and the TV does not. For example, isPro true,
                // localCheck true and tvCheck false activates again.
                if (!s.isPro && !s.hasSavedKey || (localCheck && !tvCheck)) {
                    if (savedKey != null && !savedKey.isBlank()) {
                        // Keys shorter than 8 characters, or containing a space, are never sent.
                        if (savedKey.length >= 8 && !savedKey.contains(" ")) {
                            val nowA = System.currentTimeMillis()
                            // Both paths share lastCommandTime, so together they launch at most
                            // once per 10 s; a launch at t=0 blocks every later poll until t
                            // exceeds 10000.
                            if (nowA - activity.lastCommandTime > 10000) {
                                activity.lastCommandTime = nowA
                                // A missing IP becomes empty and skips the launch, but
                                // lastCommandTime is already set, so the next try also waits 10 s.
                                val ip = activity.remoteApp.authStore.getPairedTvIp() ?: ""
                                val port = activity.remoteApp.authStore.getPairedTvPort()
                                if (!ip.isBlank()) {
                                    // Launched so the poll loop is not held up while activation
                                    // runs.
                                    launch {
                                        activateLicense(localCheck, activity, ip, savedKey, port)
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                val nowB = System.currentTimeMillis()
                if (nowB - activity.lastCommandTime > 10000) {
                    activity.lastCommandTime = nowB
                    val ip = activity.remoteApp.authStore.getPairedTvIp() ?: ""
                    val port = activity.remoteApp.authStore.getPairedTvPort()
                    if (!ip.isBlank()) {
                        launch {
                            refreshTvStatus(activity, ip, port)
                        }
                    }
                }
            }

            val savedTvMac = activity.remoteApp.authStore.getPairedTvMac()
            // This runs on every successful poll, inline and before the UI updates below, until a
            // MAC is saved.
            if (savedTvMac == null || savedTvMac.isBlank()) {
                val ipA = activity.remoteApp.authStore.getPairedTvIp() ?: ""
                val portA = activity.remoteApp.authStore.getPairedTvPort()
                if (!ipA.isBlank()) {
                    activity.remoteApp.apiClient.sendVideoQuality(portA, ipA)
                }
            }

            // While appsDirty is false, the app list reloads on every poll.
            if (!activity.appsDirty) activity.loadInstalledApps(true)

            val activeAppName = s.activeAppName
            var finalAppName: String? =
                if (activeAppName != null && !activeAppName.isBlank()) activeAppName else null
            // A blank or missing activeAppName falls back to appDisplayName of the raw activeApp.
            if (finalAppName == null) finalAppName = MainActivity.appDisplayName(s.activeApp)
            activity.tvLiveActiveApp.setText("Active: $finalAppName")

            activity.badgeDnsStatus.setText(if (s.isDnsActive) "🛡️ Shield: ON" else "🛡️ Shield: OFF")
            activity.badgeDnsStatus.setTextColor(activity.getColor(if (s.isDnsActive) R.color.blurplay_green else R.color.text_secondary))

            activity.badgeAdSkipStatus.setText(if (s.isAdSkipActive) "⚡ Turbo Stream: ON" else "⚡ Turbo Stream: OFF")
            activity.badgeAdSkipStatus.setTextColor(activity.getColor(if (s.isAdSkipActive) R.color.blurplay_orange else R.color.text_secondary))

            activity.badgeAudioStatus.setText(if (s.isAudioMuted) "🔇 Muted" else "🔊 Normal")
            activity.badgeAudioStatus.setTextColor(activity.getColor(if (s.isAudioMuted) R.color.blurplay_red else R.color.text_active))

            // Update IME keyboard button colors dynamically from polled status
            if (s.isImeActive) {
                activity.btnKeyboardInput.setText("⌨️")
                activity.btnKeyboardInput.setTextColor(ColorResolver.accentColor(activity))
                activity.btnKeyboardInput.setBackgroundResource(R.drawable.bg_mode_active)
            } else {
                activity.btnKeyboardInput.setText("⌨️")
                activity.btnKeyboardInput.setTextColor(activity.getColor(R.color.text_inactive))
                activity.btnKeyboardInput.setBackgroundResource(R.drawable.bg_mode_idle)
            }

            MainActivity.applyStatus(activity, s)


            // Screen Timer Expired Detection
            val timerOverlay: LinearLayout? = activity.findViewById(R.id.screenTimerOverlay)
            val pinButton: Button? = activity.findViewById(R.id.btnPinOverlay)

            if (s.isScreenTimeExpired) {
                if (timerOverlay != null) {
                    timerOverlay.setVisibility(View.VISIBLE)
                }
                if (pinButton != null) {
                    // While the timer stays expired, the listener is replaced on every poll, and
                    // timerOverlay is passed even when it is null.
                    pinButton.setOnClickListener(
                        ClickDispatcher(
                            5, activity, timerOverlay
                        )
                    )
                }
            } else {
                if (timerOverlay != null) {
                    // Only the server's status hides the overlay again.
                    timerOverlay.setVisibility(View.GONE)
                }
            }

            // Show device role badge
            val roleBadge: Button? = activity.findViewById(R.id.btnScreenTimer)
            if (roleBadge != null) {
                val role = s.deviceRole
                // Locale.US keeps the matches below from depending on the device locale, as
                // Turkish casing rules would for "child".
                val roleUpper = role.uppercase(Locale.US)
                val timerSecs = s.screenTimerRemainingSeconds
                // Integer division: 150 s shows 2m, and 59 s shows 0m even though timerSecs is
                // above zero.
                val timerMins = timerSecs / 60
                val epsRem = s.episodeSleepRemaining
                // Priority runs locked, then screen timer, then episodes; timerSecs 0 with epsRem
                // 3 gives " (3ep)".
                val timerInfoText = if (s.isScreenTimeExpired) " (🔒 Locked)"
                else if (timerSecs > 0) " (" + timerMins + "m)"
                else if (epsRem > 0) " ($epsRem" + "ep)"
                else ""
                if ("PARENT" == roleUpper) {
                    roleBadge.setText("👑 Parent$timerInfoText")
                    roleBadge.setTextColor(
                        activity.getColor(
                            if (s.isScreenTimeExpired) R.color.blurplay_accent else R.color.blurplay_green
                        )
                    )
                } else if ("PARTNER" == roleUpper) {
                    roleBadge.setText("👥 Partner$timerInfoText")
                    roleBadge.setTextColor(
                        activity.getColor(
                            if (s.isScreenTimeExpired) R.color.blurplay_accent else R.color.blurplay_blue
                        )
                    )
                } else if ("CHILD" == roleUpper) {
                    roleBadge.setText("👶 Child$timerInfoText")
                    roleBadge.setTextColor(activity.getColor(R.color.blurplay_accent))
                } else {
                    // Any other role, including an empty one, is shown as Parental.
                    roleBadge.setText("🛡️ Parental$timerInfoText")
                    roleBadge.setTextColor(if (s.isScreenTimeExpired) activity.getColor(R.color.blurplay_accent) else ColorResolver.accentColor(
                        activity
                    ))
                }
            }

            activity.updatePlaybackUi(s.playback, s.isAudioMuted)

            activity.updateMeshStatus(s.mesh)
        }

        // At most one of the success and failure blocks runs per result.
        result.exceptionOrNull()?.let { err ->
            val msg2 = err.message ?: ""
            val isUnauth =
                msg2.contains("401") || msg2.contains("Unauthorized", ignoreCase = true)
            // "401" anywhere in the message counts, even inside a longer number.
            if (isUnauth) {
                Log.w("MainActivity", "TV revoked auth token (401 Unauthorized). Resetting pairing.")
                activity.remoteApp.authStore.clearPairing()
                if (activity.autoPlayJob != null) activity.autoPlayJob!!.cancel()
                activity.autoPlayJob = null
                activity.runOnUiThread(MainUiTask(activity, 3))
                // This return leaves the whole loop function, so polling stops here.
                return
            }

            activity.retryCount++
            val now = System.currentTimeMillis()
            // The wait since lastSeen grows with failures: 3 s for failures 1 to 4, 6 s for 5 to
            // 8, and 10 s after that.
            val threshold: Long =
                if (activity.retryCount <= 4) 3000 else if (activity.retryCount <= 8) 6000 else 10000
            // A reconnect needs at least 3 failures, none already pending, and the threshold
            // passed. isDirty then holds off further reconnects and the Offline text until a
            // success clears it. Example: retryCount 3 with lastSeen 4000 ms ago, which is over
            // 3000, reconnects.
            if (activity.retryCount >= 3 && !activity.isDirty && now - activity.lastSeen > threshold) {
                activity.lastSeen = now
                activity.isDirty = true
                activity.tvConnectionStatus.setText("○ Server: Reconnecting...")
                activity.tvConnectionStatus.setBackgroundResource(R.drawable.bg_status_inactive)
                activity.tvConnectionStatus.setTextColor(activity.getColor(R.color.blurplay_orange))
                // Launched on lifecycleScope rather than the loop's scope, so connectTv is not
                // cancelled along with the poll loop.
                activity.lifecycleScope.launch {
                    connectTv(activity)
                }
            } else if (!activity.isDirty && activity.retryCount >= 3) {
                activity.tvConnectionStatus.setText("⚪ Server: Offline")
                activity.tvConnectionStatus.setBackgroundResource(R.drawable.bg_status_inactive)
                activity.tvConnectionStatus.setTextColor(activity.getColor(R.color.text_secondary))
            } else if (!activity.isDirty && activity.retryCount in 1..2) {
                Log.d(
                    "MainActivity",
                    "Transient status poll hiccup (failure " + activity.retryCount + "/3), maintaining state"
                )
            }
        }

        // The delay is 1200 ms while PLAYING or while durationMs is positive, otherwise 5000 ms
        // after failures and 2500 ms when healthy.
        val isPlayingOrTiming = activity.connectionState == "PLAYING" || activity.durationMs > 0
        val delayLimit: Long =
            if (isPlayingOrTiming) 1200L else (if (activity.retryCount > 0) 5000L else 2500L)

        delay(delayLimit)
    }
}
