/*
 * Holds the createNPToken reply, which uses PRIVATE encryption. Its defaults leave npToken as an
 * empty string when no result is given.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.response

import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase

data class NXPCreateNPTokenResponse(
    val result: ResultSet = ResultSet()
) : NXPBoltResponseBase() {
    data class ResultSet(
        val npToken: String = ""
    )

    override val cryptoType = NXPCryptoType.PRIVATE
}
