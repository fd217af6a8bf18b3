/*
 * Holds the initialize reply, whose result is a nullable NXPInitialize that defaults to null, and
 * declares that no encryption applies to it.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.response

import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase
import com.callalin.core_ktx.core.networking.rpcs.bolt.model.NXPInitialize

data class NXPInitializeResponse(
    val result: NXPInitialize? = null
) : NXPBoltResponseBase() {
    override val cryptoType: NXPCryptoType = NXPCryptoType.NONE
}
