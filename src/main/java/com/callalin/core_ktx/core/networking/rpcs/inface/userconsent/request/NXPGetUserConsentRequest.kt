/*
 * Builds a GET for a user's stored consent agreement on one placement: guid is the only path
 * variable, while gid and placement code travel as request values.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.assembledPaths

class NXPGetUserConsentRequest(
    gid: String,
    guid: String,
    placementCode: String
) : NXPUserConsentRequestBase() {
    override val httpMethod = NXPHttpMethod.GET

    override val path: String by lazy { "/user-meta/consent-popup/${assembledPaths()}/agreement" }

    override val pathVariable: List<Pair<String, String>> = listOf(
        "guid" to guid
    )
    override var requestValues: Map<String, Any> = mapOf(
        "gid" to gid,
        "placement-code" to placementCode
    )
}
