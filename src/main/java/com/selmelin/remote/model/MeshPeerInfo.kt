package com.selmelin.remote.model

data class MeshPeerInfo(
    val publicKeyHex: String,
    val friendlyName: String,
    val virtualIp: String,
    val profile: String = "OTT_ONLY",
    val isPaused: Boolean = false,
    val lastSeenMs: Long = 0L,
    val customAllowedDomains: List<String> = emptyList(),
    /** The name the owner gave the peer (sent with its profile); null = the peer's own friendlyName. */
    val displayAlias: String? = null,
    val profileColor: String? = null,
    val profileIcon: String? = null,
) {
    // Aliases of the fields above
    val clientName: String get() = friendlyName
    val fingerprint: String get() = sasFingerprint
    val routingProfile: String get() = profile
    val clientHash: String get() = publicKeyHex

    /**
     * Short SAS fingerprint built from the first eight hex digits of the public key
     */
    val sasFingerprint: String get() {
        // Guards substring, which would throw on keys shorter than eight characters.
        if (publicKeyHex.length < 8) return "UNKNOWN"
        val hex1 = publicKeyHex.substring(0, 4).uppercase()
        val hex2 = publicKeyHex.substring(4, 8).uppercase()
        // Example: "a1b2c3d4ef..." gives "A1B2-C3D4".
        return "$hex1-$hex2"
    }
}
