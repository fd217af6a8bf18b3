/*
 * Builds a GET for a placement's consent popup contents, with gid and placement code as path
 * variables and guid, locale, a fixed os value and an optional country as request values.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.assembledPaths

class NXPGetConsentPopupRequest(
    gid: String,
    placementCode: String,
    guid: String,
    country: String?,
    locale: String,
) : NXPUserConsentRequestBase() {
    override val httpMethod = NXPHttpMethod.GET

    /**
     * lazy delays the assembledPaths() call until first use, after pathVariable below has been
     * initialized.
     */
    override val path: String by lazy { "/contents/consent-popup/${assembledPaths()}" }

    override val pathVariable: List<Pair<String, String>> = listOf(
        "gid" to gid,
        "placement-code" to placementCode
    )
    override var requestValues: Map<String, Any> = mutableMapOf<String, Any>(
        "guid" to guid,
        "locale" to locale,
        "os" to "a"
    ).apply {
        // A null or empty country is left out.
        if (!country.isNullOrEmpty()) this.put("country", country)
    }
}
