package com.callalin.core_ktx.core.networking.rpcs

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/** The answer of a request whose success carries no body. */
class NXPEmptyResponse : NXPResponse
