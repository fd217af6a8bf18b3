package com.callalin.core_ktx.userconsent

import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request.NXPGetUserConsentRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request.NXPSendUserConsentRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response.NXPUserConsentResponse

/** A user's consent to a placement at the Inface sdk-api server, for the consent screens. */
object NXPUserConsent {
    /** The user's state, or the error; on the main thread. */
    fun getState(gid: String, guid: String, placementCode: String, callback: (NXPUserConsentResponse?, NXPError?) -> Unit) =
        NXPInfaceRequestManager().enqueue(NXPGetUserConsentRequest(gid, guid, placementCode), NXPUserConsentResponse::class.java, callbackOf(callback))

    /** Sends the user's choice; the state it gives, or the error; on the main thread. */
    fun setState(gid: String, guid: String, placementCode: String, agreed: Boolean, callback: (NXPUserConsentResponse?, NXPError?) -> Unit) =
        NXPInfaceRequestManager().enqueue(NXPSendUserConsentRequest(gid, guid, placementCode, agreed), NXPUserConsentResponse::class.java, callbackOf(callback))

    private fun callbackOf(callback: (NXPUserConsentResponse?, NXPError?) -> Unit) = object : NXPNetworkCallback<NXPUserConsentResponse> {
        override fun onResponse(result: Result<NXPUserConsentResponse>) {
            result.onSuccess { callback(it, null) }.onFailure {
                callback(null, it as? NXPError ?: NXPError(errorCode = -1, errorText = it.message))
            }
        }
    }
}
