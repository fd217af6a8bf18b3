/*
 * Builds a POST recording a user's agree or disagree choice for one placement, on the same path
 * string as NXPGetUserConsentRequest with guid as path variable; gid, placement_code and is_agreed
 * are sent as request values under a JSON Content-Type header.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.assembledPaths

class NXPSendUserConsentRequest(
    gid: String,
    guid: String,
    placementCode: String,
    isAgreed: Boolean
) : NXPUserConsentRequestBase() {
    override val httpMethod = NXPHttpMethod.POST

    override val path: String by lazy { "/user-meta/consent-popup/${assembledPaths()}/agreement" }
    override val pathVariable: List<Pair<String, String>> = listOf(
        "guid" to guid
    )
    override val additionalHeaders: Map<String, Any> = mapOf(
        "Content-Type" to "application/json"
    )
    override var requestValues: Map<String, Any> = mapOf(
        "gid" to gid,
        "placement_code" to placementCode,
        "is_agreed" to isAgreed
    )
}
