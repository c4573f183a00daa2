package com.selmelin.remote.model

/**
 * Aggregated record for one domain: its vendor, category, block flag, query count and first and
 * last seen times.
 */
data class StandbyDomainRecordItem(
    val domain: String,
    val vendorName: String,
    val category: String,
    val wasBlocked: Boolean,
    val queryCount: Int,
    val firstSeenMs: Long,
    val lastSeenMs: Long
)
