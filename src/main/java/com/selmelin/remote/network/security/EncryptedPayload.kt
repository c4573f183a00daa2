/*
 * Holds the random nonce and the tagged ciphertext from one encryption; equality and hashing use
 * array contents, so payloads with identical bytes compare equal.
 */
package com.selmelin.remote.network.security

data class EncryptedPayload(
    val iv: ByteArray,
    val ciphertext: ByteArray
) {
    // Arrays are compared by content, not by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EncryptedPayload
        if (!iv.contentEquals(other.iv)) return false
        if (!ciphertext.contentEquals(other.ciphertext)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = iv.contentHashCode()
        // Mixes both content hashes, matching equals.
        result = 31 * result + ciphertext.contentHashCode()
        return result
    }
}
