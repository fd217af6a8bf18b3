package com.callalin.core_ktx.service

import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyCryptoType
import com.callalin.core.requestpostman.constants.NXToyRequestMethod
import com.callalin.core.requestpostman.request.NXToyBoltV2Request
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.networking.NXPError

/**
 * The service flags for Kotlin callers: the facade that entered the toy server last answers
 * ([service]), or none yet (UNKNOWN, off). Each enterToy also fetches the service's game table ([gtable]).
 */
object NXPService {
    @JvmStatic
    var service: INXPService? = null

    /** The game table of the service as the toy server last answered it (POST /sdk/v2/getGtable.nx), or null. */
    @Volatile
    var gtable: Map<String, Any?>? = null
        private set

    fun getAuthenticationEnvironment(): NXPAuthenticationEnvironment =
        service?.getAuthenticationEnvironment() ?: NXPAuthenticationEnvironment.UNKNOWN

    fun useNexonOTP(): Boolean = service?.useNexonOTP() ?: false

    fun fetchGtable(callback: ((NXPError?) -> Unit)?) {
        NXToyRequestPostman.getInstance().postRequest(GtableRequest()) { toyResult ->
            val result = toyResult as? GtableResult
            if (toyResult.errorCode != 0 || result == null) {
                callback?.invoke(NXPError(toyResult.errorCode, toyResult.errorText, toyResult.errorDetail))
                return@postRequest
            }
            gtable = result.result
            callback?.invoke(null)
        }
    }

    private class GtableResult : NXToyResult() {
        var result: Map<String, Any?>? = null
    }

    private class GtableRequest : NXToyBoltV2Request(
        NXToySessionManager.getInstance().authRequestCredential, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON
    ) {
        init {
            method = NXToyRequestMethod.POST
            setMessageBody(hashMapOf<String, Any?>())
            setResultClass(GtableResult::class.java)
        }

        override fun getEndPoint(): String = "getGtable"
    }
}
