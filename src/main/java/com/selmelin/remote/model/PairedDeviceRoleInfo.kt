/*
 * Record of one paired device, with every field fixed except its role, which can be reassigned
 * after creation.
 */
package com.selmelin.remote.model

data class PairedDeviceRoleInfo(
    val id: String,
    val name: String,
    var role: String,
    val pairedAt: Long,
    val lastSeen: Long,
    val isCurrentDevice: Boolean
)
