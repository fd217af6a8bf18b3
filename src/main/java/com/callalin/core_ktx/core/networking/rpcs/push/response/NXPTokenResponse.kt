/*
 * Server reply to a push-token registration, carrying the returned npToken, which may be null.
 */
package com.callalin.core_ktx.core.networking.rpcs.push.response

import com.callalin.core_ktx.core.networking.rpcs.NXPResponseBase

data class NXPTokenResponse(
    val result: ResultSet,
): NXPResponseBase() {
    data class ResultSet(
        val npToken: String?,
    )
}
