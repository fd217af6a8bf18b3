package com.callalin.core_ktx.core.networking.rpcs.inface

import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/** A request to an Inface server. */
abstract class NXPInfaceRequestBase : NXPRequest {
    abstract override val baseUrl: String
    override val additionalHeaders: Map<String, Any>? = null
}
