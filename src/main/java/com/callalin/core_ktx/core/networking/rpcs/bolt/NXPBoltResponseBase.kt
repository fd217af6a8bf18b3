/*
 * Base for bolt responses that also carries NXPError fields. It turns a raw body into JSON text
 * according to its cryptoType and returns empty JSON when decryption fails.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt

import com.callalin.core.util.CipherUtil
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.interfaces.NXPDecryptable
import okhttp3.internal.toLongOrDefault

abstract class NXPBoltResponseBase : NXPError(), NXPDecryptable {
    fun decrypt(bytes: ByteArray, guid: String): String = when (cryptoType) {
        NXPCryptoType.NONE -> String(bytes).orEmptyJsonString()
        else -> try {
            // The guid is read as a Long, falling back to 0 when it is not numeric. A null cipher
            // result is passed through orEmptyJsonString.
            CipherUtil.decrypt(bytes, cryptoType, guid.toLongOrDefault(0L))?.let { String(it) }.orEmptyJsonString()
        } catch (e: Throwable) {
            ToyLog.e(DefaultCategory.NONE, "[NXPBoltRequest] decryptFailure. exception:${e.message}")
            "{}"
        }
    }
}
