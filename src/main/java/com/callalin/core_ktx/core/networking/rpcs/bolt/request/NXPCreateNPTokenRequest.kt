package com.callalin.core_ktx.core.networking.rpcs.bolt.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.networking.NXPCryptoType

/**
 * No values are sent, since requestValues is null and the user is identified only through the base
 * headers.
 */
internal class NXPCreateNPTokenRequest(
    override val authRequestCredential: NXPAuthRequestCredential,
    override val requestConfiguration: Any?,
) : NXPBoltRequestBase() {
    override val path = "/sdk/createNPToken.nx"

    override var requestValues: Map<String, Any?>? = null

    override val cryptoType = NXPCryptoType.PRIVATE
}
