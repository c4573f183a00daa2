/*
 * Holds a standby report with enabled and standby flags, the latest session when present, and
 * session and blocked counts.
 */
package com.selmelin.remote.model

data class StandbyReportResponse(
    val success: Boolean,
    val isEnabled: Boolean = true,
    val isCurrentlyStandby: Boolean,
    val isDisplayOnRadarEnabled: Boolean = false,
    val latestSession: StandbySessionReport?,
    val recentSessionsCount: Int,
    val lifetimeBlockedCount: Long = 0L
)
