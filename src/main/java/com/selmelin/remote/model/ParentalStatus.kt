/*
 * Snapshot of parental-control state: blocked apps, timers and paired devices. The screen timer's
 * starting value is in minutes, but its remaining value is in seconds, and the expiry flag
 * defaults to false.
 */
package com.selmelin.remote.model

data class ParentalStatus(
    val deviceRole: String,
    val isParentalControlEnabled: Boolean,
    val hasPin: Boolean,
    val blockedApps: List<String>,
    val screenTimerInitialMinutes: Int,
    val screenTimerRemainingSeconds: Long,
    val episodeSleepRemaining: Int,
    val devices: List<PairedDeviceRoleInfo>,
    val isScreenTimeExpired: Boolean = false,  // True when screen time has run out
)
