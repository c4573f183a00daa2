/*
 * Encrypts and decrypts bytes with AES-GCM under a key hashed from an auth token. encrypt returns
 * a fresh nonce with the tagged ciphertext, and decrypt needs that nonce plus the same key and
 * associated data. Each thread reuses one Cipher, reinitialized on every call.
 */
package com.selmelin.remote.network.security

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object LocalNetworkCrypto {
    private const val ALGORITHM = "AES/GCM/NoPadding"
    private const val KEY_SALT = "SelmeLin-Local-Network-AES-v1"
    private const val GCM_IV_LENGTH_BYTES = 12
    private const val GCM_TAG_LENGTH_BITS = 128

    private val random = SecureRandom()

    // Cache one Cipher instance per thread.
    // Cipher is not thread-safe, so ThreadLocal is the correct pattern.
    private val cipherThreadLocal = object : ThreadLocal<Cipher>() {
        override fun initialValue(): Cipher = Cipher.getInstance(ALGORITHM)
    }

    fun deriveSessionKey(authToken: String): SecretKeySpec {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(KEY_SALT.toByteArray(Charsets.UTF_8))
        // The salt is hashed before the token, giving 32 bytes: an AES-256 key, identical for
        // identical tokens.
        val keyBytes = digest.digest(authToken.toByteArray(Charsets.UTF_8))
        return SecretKeySpec(keyBytes, "AES")
    }

    fun encrypt(
        plaintext: ByteArray,
        key: SecretKeySpec,
        aad: ByteArray? = null,
    ): EncryptedPayload {
        // A fresh random nonce on each call, since reusing one under the same GCM key breaks both
        // secrecy and authentication.
        val iv = ByteArray(GCM_IV_LENGTH_BYTES).also { random.nextBytes(it) }
        val cipher = cipherThreadLocal.get() ?: Cipher.getInstance(ALGORITHM)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv))
        // Optional additional authenticated data is bound to the GCM tag.
        if (aad != null && aad.isNotEmpty()) cipher.updateAAD(aad)
        return EncryptedPayload(iv = iv, ciphertext = cipher.doFinal(plaintext))
    }

    fun decrypt(iv: ByteArray, ciphertext: ByteArray, key: SecretKeySpec, aad: ByteArray? = null): ByteArray {
        val cipher = cipherThreadLocal.get() ?: Cipher.getInstance(ALGORITHM)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv))
        if (aad != null && aad.isNotEmpty()) cipher.updateAAD(aad)
        // doFinal verifies the 128-bit tag and throws AEADBadTagException if the ciphertext,
        // nonce, key or AAD differ from those used at encryption.
        return cipher.doFinal(ciphertext)
    }
}
