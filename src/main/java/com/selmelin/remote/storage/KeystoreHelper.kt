package com.selmelin.remote.storage

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Encrypts AuthStore's secrets at rest with AES-GCM. The key lives in the Android keystore; where
 * that keystore is not available (Robolectric, for one), a key made for this process is used, so
 * values written then read back in the same process still round-trip.
 */
object KeystoreHelper {
    private const val KEY_ALIAS = "selmelin_remote_auth_key"
    private const val TRANSFORMATION = "AES/GCM/NoPadding"

    private val key: SecretKey by lazy {
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            (keyStore.getKey(KEY_ALIAS, null) as? SecretKey) ?: KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore").run {
                init(
                    KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build(),
                )
                generateKey()
            }
        } catch (e: Exception) {
            KeyGenerator.getInstance("AES").run {
                init(256)
                generateKey()
            }
        }
    }

    /** Returns "base64(iv):base64(ciphertext)". */
    fun encrypt(plaintext: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val ciphertext = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))
        val encoder = Base64.getEncoder()
        return encoder.encodeToString(cipher.iv) + ":" + encoder.encodeToString(ciphertext)
    }

    /** Returns null for null input and for a value that can't be decrypted with this key. */
    fun decrypt(value: String?): String? {
        if (value == null) return null
        return try {
            val parts = value.split(":", limit = 2)
            val decoder = Base64.getDecoder()
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, decoder.decode(parts[0])))
            String(cipher.doFinal(decoder.decode(parts[1])), Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }
}
