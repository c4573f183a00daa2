/*
 * Holds the reply to pairing verification: a required status, with optional token, attempts and
 * retry delay otherwise null.
 */
package com.selmelin.remote.model

data class PairVerifyResponse(
    val status: String,
    val authToken: String? = null,
    val tvName: String? = null,
    val attemptsRemaining: Int? = null,
    val retryAfterSec: Long? = null,
    val message: String? = null,
    val serverId: String? = null
)
