/*
 * Holds one immutable snapshot of mesh state: the server side (PIN, endpoints, pending approval),
 * the client side (connection state, virtual IP) and the peer list.
 */
package com.selmelin.remote.model

/**
 * Every parameter has a default, so MeshStatus() is the off state: mode OFF, Disconnected, port
 * 51820, zero PIN seconds and no peers.
 */
data class MeshStatus(
    val isServerRunning: Boolean = false,
    val isClientConnected: Boolean = false,
    val mode: String = "OFF",
    val clientConnectionState: String = "Disconnected",
    val clientConnectedEndpoint: String? = null,
    val clientVirtualIp: String? = null,
    val serverId: String? = null,
    val activePin: String? = null,
    val pinExpiresInSec: Long = 0L,
    val publicEndpoint: String? = null,
    val localEndpoint: String? = null,
    val routerStatus: String? = null,
    val lastPairedEndpoint: String? = null,
    val hasSignaling: Boolean = false,
    val endpointPort: Int = 51820,
    val pendingApproval: PendingMeshApproval? = null,
    val peers: List<MeshPeerInfo> = emptyList()
) {
    /** Prefers the live connected endpoint, then the last-known one. */
    val clientServerAddress: String? get() = clientConnectedEndpoint ?: lastPairedEndpoint
    /**
     * These getters return their fields directly, so each alias always matches its field.
     */
    val clientConnected: Boolean get() = isClientConnected
    val connectedPeers: List<MeshPeerInfo> get() = peers
    val pinRemainingSeconds: Long get() = pinExpiresInSec
}
