/*
 * Turns a response body into text, reading it as a plain string when cryptoType is NONE and
 * otherwise decrypting the raw bytes with CipherUtil.
 */
package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.util.CipherUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPCryptoType
import okhttp3.ResponseBody

/** A response whose body comes encrypted with cryptoType under cryptoKey (a Long). */
interface NXPDecryptable : NXPResponse {
    val cryptoType: NXPCryptoType
    /**
     * Implementations must return a Long, because decryptData casts this value to Long and any
     * other type throws ClassCastException.
     */
    val cryptoKey: Any
        get() = 0L
}

fun NXPDecryptable.decryptData(data: ResponseBody?): String {

    ToyLog.dd("### ${this::class.simpleName}.decryptKey($cryptoKey)")
    ToyLog.dd("### ${this::class.simpleName}.decryptType($cryptoType)")

    // A null body or a null decrypt result becomes the text "null" through the nullable
    // toString(). Either branch consumes the body, so it can be read only once.
    return (if (cryptoType == NXPCryptoType.NONE)
        data?.string()
    else
        data?.bytes()?.let {
            CipherUtil
                .decrypt(it, cryptoType, cryptoKey as Long)
        }).toString()
}
