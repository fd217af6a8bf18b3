package com.callalin.core_ktx.core.networking.rpcs.inface

/** Errors of the Inface gateway; Unauthorized is the HTTP status it answers with. */
enum class NXPInfaceErrorCode(val code: Int) {
    Unauthorized(401),
    InfaceGatewayNotReached(9001)
}
