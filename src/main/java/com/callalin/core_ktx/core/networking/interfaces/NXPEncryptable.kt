package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.requestpostman.constants.NXToyCryptoType
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.utils.NXPJsonUtil

/** A request whose JSON body is encrypted with cryptoType under cryptoKey (a Long). */
interface NXPEncryptable {
    val cryptoType: NXPCryptoType
    val cryptoKey: Any

    fun encryptData(values: Map<String, Any?>): ByteArray {
        val json = NXPJsonUtil.toJsonString(values).orEmptyJsonString().toByteArray()
        if (cryptoType == NXPCryptoType.NONE) return json
        val type = if (cryptoType == NXPCryptoType.PRIVATE) NXToyCryptoType.NPSN else NXToyCryptoType.COMMON
        return NXCrypto().encrypt(json, type, cryptoKey as Long) ?: json
    }
}
