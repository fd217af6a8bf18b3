/*
 * Checks that a body encrypted by NXCrypto changes and decrypts back through CipherUtil only under
 * the matching crypto type and key. It also checks that the HMAC-SHA256 and SHA-512 helpers
 * reproduce well-known digests for fixed inputs.
 */
package com.callalin.core

import com.callalin.core.requestpostman.constants.NXToyCryptoType
import com.callalin.core.util.CipherUtil
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.core.networking.NXPCryptoType
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class NXCryptoTest {
    private val plain = "{\"sdkVer\":\"1.5.82\"}".toByteArray()

    @Test
    fun encryptedBodiesDecryptOnlyUnderTheSameTypeAndKey() {
        val common = NXCrypto().encrypt(plain, NXToyCryptoType.COMMON, 1234L)!!
        // The ciphertext must differ from the input, or the round trips below would pass without
        // encrypting anything.
        assertFalse(common.contentEquals(plain))
        assertArrayEquals(plain, CipherUtil.decrypt(common, NXPCryptoType.COMMON, 1234L))
        // On the encrypting side the type is NPSN, and on the decrypting side the matching type is
        // PRIVATE.
        val private = NXCrypto().encrypt(plain, NXToyCryptoType.NPSN, 1234L)!!
        assertArrayEquals(plain, CipherUtil.decrypt(private, NXPCryptoType.PRIVATE, 1234L))

        val wrongKey = CipherUtil.decrypt(common, NXPCryptoType.COMMON, 1L)
        // A wrong key may give null or give wrong bytes, so the assertion only rules out getting
        // the plaintext back.
        assertFalse(wrongKey != null && wrongKey.contentEquals(plain))
        // A null result counts as a mismatch through the elvis fallback to false.
        assertFalse(CipherUtil.decrypt(private, NXPCryptoType.COMMON, 1234L)?.contentEquals(plain) ?: false)
        // With NONE the bytes come back unchanged, so the key passed has no effect.
        assertArrayEquals(plain, CipherUtil.decrypt(plain, NXPCryptoType.NONE, 0L))
    }

    @Test
    fun hashesMatchTheStandardVectors() {
        assertEquals(
            "f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
            NXCrypto.encodeHmacSha256ToHexString("key", "The quick brown fox jumps over the lazy dog")
        )
        assertEquals(
            "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a" +
                "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f",
            NXCrypto.sha512("abc".toByteArray())
        )
    }
}
