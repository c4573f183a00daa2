/*
 * Describes one domain with vendor, category, block, custom and inbuilt flags, query count, and
 * optional description and seen times.
 */
package com.selmelin.remote.model

data class DisplayDomainItem(
    val domain: String,
    val vendorName: String,
    val category: String,
    val wasBlocked: Boolean,
    val isCustomAllowed: Boolean,
    val isCustomBlocked: Boolean,
    val isInbuilt: Boolean,
    val queryCount: Int,
    val description: String = "",
    val firstSeenMs: Long = 0L,
    val lastSeenMs: Long = 0L
)
