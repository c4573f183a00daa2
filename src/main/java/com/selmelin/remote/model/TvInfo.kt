/*
 * Describes a TV server by name, version, model, port and whether pairing is required, with
 * optional MAC address, server ID and hardware fields.
 */
package com.selmelin.remote.model

data class TvInfo(
    val tvName: String,
    val version: String,
    val model: String,
    val port: Int,
    val pairingRequired: Boolean,
    val macAddress: String? = null,
    val serverId: String? = null,
    val manufacturer: String? = null,
    val product: String? = null,
    val board: String? = null
)
