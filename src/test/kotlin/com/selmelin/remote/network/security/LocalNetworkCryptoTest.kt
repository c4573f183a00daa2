package com.selmelin.remote.network.security

import javax.crypto.AEADBadTagException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalNetworkCryptoTest {
    private val body = """{"action":"KEY_HOME"}""".toByteArray()

    @Test
    fun payloadSealedWithTheTokenKeyOpensOnlyWithThatKey() {
        val key = LocalNetworkCrypto.deriveSessionKey("token-1")
        val sealed = LocalNetworkCrypto.encrypt(body, key)
        assertEquals(12, sealed.iv.size)
        assertEquals(body.size + 16, sealed.ciphertext.size)
        assertArrayEquals(body, LocalNetworkCrypto.decrypt(sealed.iv, sealed.ciphertext, LocalNetworkCrypto.deriveSessionKey("token-1")))

        assertThrows(AEADBadTagException::class.java) {
            LocalNetworkCrypto.decrypt(sealed.iv, sealed.ciphertext, LocalNetworkCrypto.deriveSessionKey("token-2"))
        }
        val tampered = sealed.ciphertext.copyOf().also { it[0] = (it[0] + 1).toByte() }
        assertThrows(AEADBadTagException::class.java) { LocalNetworkCrypto.decrypt(sealed.iv, tampered, key) }
    }

    @Test
    fun additionalDataIsBoundToTheTag() {
        val key = LocalNetworkCrypto.deriveSessionKey("token-1")
        val sealed = LocalNetworkCrypto.encrypt(body, key, "/api/action".toByteArray())
        assertArrayEquals(body, LocalNetworkCrypto.decrypt(sealed.iv, sealed.ciphertext, key, "/api/action".toByteArray()))
        assertThrows(AEADBadTagException::class.java) {
            LocalNetworkCrypto.decrypt(sealed.iv, sealed.ciphertext, key, "/api/status".toByteArray())
        }
    }
}
