/*
 * Builds the push-token registration request sent to /sdk/push/token. It combines the service id,
 * the push and np tokens, the country and the locale given to the constructor with the device ids
 * and app id held by the common preference singleton, and it fixes platform to "1".
 */
package com.callalin.core_ktx.core.networking.rpcs.push.request

import com.callalin.core.preference.NXToyCommonPreferenceController

class NXPTokenRequest(
    val serviceId: String,
    val pushToken: String,
    val npToken: String,
    val country: String,
    val loc: String
) : NXPPushRequestBase(null) {

    override val path: String = "/sdk/push/token"

    /**
     * The block runs once, when the object is built, so the request carries the preference values
     * as they were at that moment.
     */
    override var requestValues : Map<String, Any?>? = run {

        val toyCommonPreferenceController = NXToyCommonPreferenceController.getInstance()

        mapOf(
            "svcID" to serviceId,
            "npToken" to npToken,
            "ldid" to toyCommonPreferenceController.uuid2,
            "udid"    to toyCommonPreferenceController.uuid,
            "pushToken" to pushToken,
            "country" to country,
            "loc" to loc,
            "platform" to "1",
            "appId" to toyCommonPreferenceController.getAppId()
        )
    }

    override val pathVariable: List<Pair<String, String>>? = null
}
