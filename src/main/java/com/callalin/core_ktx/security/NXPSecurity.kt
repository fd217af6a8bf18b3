/*
 * Fetches the SDK's API keys from the toy server as a suspend call. getSdkKeys posts a private V2
 * request with an empty POST body and COMMON crypto in both directions. It then resumes the caller
 * with the parsed result or with an NXPError built from the result's error fields.
 */
package com.callalin.core_ktx.security

import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyCryptoType
import com.callalin.core.requestpostman.constants.NXToyRequestMethod
import com.callalin.core.requestpostman.request.NXToyBoltV2Request
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPError
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The SDK's own API keys, given by the toy (Bolt) server: POST /sdk/v2/getSdkKeys.nx.
 */
object NXPSecurity {
    /**
     * suspendCoroutine cannot be cancelled, so the caller waits until the postman invokes the
     * callback.
     */
    suspend fun getSdkKeys(): Result<NXPSdkKeysResult> = suspendCoroutine { continuation ->
        NXToyRequestPostman.getInstance().postRequest(SdkKeysRequest()) {
            continuation.resume(
                if (it.errorCode == 0) Result.success(it as NXPSdkKeysResult)
                else Result.failure(NXPError(it.errorCode, it.errorText, it.errorDetail))
            )
        }
    }

    class NXPSdkKeysResult(errorCode: Int, errorText: String?) : NXToyResult(errorCode, errorText) {
        @JvmField
        var result = ResultSet()

        class ResultSet {
            // This stays empty unless the answer supplies keys.
            var apiKeys: Map<String, String> = emptyMap()
        }
    }

    /**
     * The credential is read when the request is built, which happens on each getSdkKeys call.
     */
    private class SdkKeysRequest : NXToyBoltV2Request(
        NXToySessionManager.getInstance().authRequestCredential, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON
    ) {
        init {
            method = NXToyRequestMethod.POST
            setMessageBody(HashMap())
            setResultClass(NXPSdkKeysResult::class.java)
        }

        override fun getEndPoint(): String = "getSdkKeys"
    }
}
