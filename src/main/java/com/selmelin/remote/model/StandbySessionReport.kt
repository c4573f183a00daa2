/*
 * Records one standby session: its start, end and duration, attempt and block counts, and the
 * lists of network, audio and domain events.
 */
package com.selmelin.remote.model

data class StandbySessionReport(
    val sessionId: String,
    val startTimeMs: Long,
    val endTimeMs: Long,
    val durationMs: Long,
    val totalAttempts: Int,
    val blockedCount: Int,
    val networkEvents: List<StandbyNetworkItem>,
    val audioEvents: List<StandbyAudioItem>,
    val domainRecords: List<StandbyDomainRecordItem> = emptyList(),
    val micChecksCount: Int = 0
)
