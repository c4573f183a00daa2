package com.selmelin.remote.model

// ---- Pending Mesh Approval ----

data class PendingMeshApproval(
    val clientPubKeyHex: String,
    val clientName: String,
    val virtualIp: String,
    val pin: String,
    val requestedAtMs: Long
)
