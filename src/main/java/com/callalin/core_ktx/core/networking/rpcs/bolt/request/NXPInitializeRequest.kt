/*
 * Describes the enterToy call, which is sent by POST with COMMON encryption on top of the base
 * headers. Its body carries the mcc and mnc passed to the constructor, plus the terms and policy
 * API versions read from preferences when the request is built.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.request

import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.NXPHttpMethod

internal class NXPInitializeRequest(val mnc: Int, val mcc: Int) : NXPBoltRequestBase() {
    override var requestValues: Map<String, Any?>? = mapOf(
        "mcc" to mcc,
        "mnc" to mnc,
        "termsApiVer" to NXToyCommonPreferenceController.getInstance().termsApiVer,
        "policyApiVer" to NXToyCommonPreferenceController.getInstance().policyApiVer
    )

    override var path: String = "/sdk/enterToy.nx"

    override val httpMethod = NXPHttpMethod.POST

    override val cryptoType = NXPCryptoType.COMMON
}
