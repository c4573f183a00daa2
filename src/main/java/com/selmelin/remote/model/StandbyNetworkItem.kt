package com.selmelin.remote.model

/**
 * Data holder for one lookup of a domain, with its vendor, category and block flag.
 */
data class StandbyNetworkItem(
    val domain: String,
    val timestamp: Long,
    val vendorName: String,
    val category: String,
    val wasBlocked: Boolean
)
