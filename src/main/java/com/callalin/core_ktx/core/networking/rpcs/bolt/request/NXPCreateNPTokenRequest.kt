package com.callalin.core_ktx.core.networking.rpcs.bolt.request

import com.callalin.core_ktx.core.networking.NXPCryptoType

/**
 * npsn is not sent, since requestValues is null and the user is identified only through the base
 * headers.
 */
internal class NXPCreateNPTokenRequest(val npsn: Long) : NXPBoltRequestBase() {
    override val path = "/sdk/createNPToken.nx"

    override var requestValues: Map<String, Any?>? = null

    override val cryptoType = NXPCryptoType.PRIVATE
}
