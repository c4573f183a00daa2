/*
 * Holds the reply to a pairing request: a required status, with optional fields left null when
 * absent.
 */
package com.selmelin.remote.model

data class PairRequestResponse(
    val status: String,
    val message: String? = null,
    val expiresInSec: Long? = null,
    val authToken: String? = null,
    val retryAfterSec: Long? = null,
    val serverId: String? = null,
    val tvName: String? = null
)
