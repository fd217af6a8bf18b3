/*
 * Runs bolt requests through the base network manager and reacts to the auth error code found in a
 * successful, parsed bolt response. On an invalid-auth code it publishes deletion of the request's
 * current token. On a token-expired code it issues a new token with the same credential, publishes
 * it, stores it on the request and sends the request once more. enqueue runs execute on the IO
 * dispatcher and hands the result to the callback on the main dispatcher. handleResponse decrypts
 * a raw HTTP response with the response type's crypto settings and turns it into a success or an
 * NXPError.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt

import kr.co.callalin.npaccount.auth.AuthErrorCode
import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.NXPToyTokenEventPublisherImpl
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.rpcs.bolt.request.NXPBoltRequestBase
import com.callalin.core_ktx.core.networking.rpcs.bolt.request.NXPCreateNPTokenRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.response.NXPCreateNPTokenResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Response

class NXPBoltRequestManager : NXPNetworkManager() {
    /**
     * Publisher that is told about new and deleted tokens, keyed by the credential's guid.
     */
    private val tokenUpdateEvent: NXPToyTokenUpdateEvent = NXPToyTokenEventPublisherImpl

    /**
     * The token is published before it is stored on the request, so listeners learn of it before
     * the retry uses it.
     */
    private fun updateToken(nxpRequest: NXPRequest, token: String) {
        if (nxpRequest is NXPBoltRequestBase) {
            tokenUpdateEvent.onUpdateToken(nxpRequest.authRequestCredential.guid, token)
            nxpRequest.npToken = token
        }
    }

    private fun notifyTokenDeletionEvent(nxpRequest: NXPRequest) {
        if (nxpRequest is NXPBoltRequestBase) {
            tokenUpdateEvent.onDeleteToken(nxpRequest.authRequestCredential.guid, nxpRequest.npToken)
        }
    }

    override suspend fun <T : NXPResponse> execute(nxpRequest: NXPRequest, responseType: Class<T>): Result<T> {
        val response = super.execute(nxpRequest, responseType)
        // Failures and non-bolt responses are returned unchanged. Only a successful bolt response
        // is checked for an error code.
        val errorResponse = response.getOrNull() as? NXPBoltResponseBase ?: return response

        return when (errorResponse.errorCode) {
            AuthErrorCode.InvalidAuth.value -> {
                notifyTokenDeletionEvent(nxpRequest)
                return response
            }
            AuthErrorCode.TokenExpired.value -> {
                // Only a bolt request has a credential to renew, so other request types get the
                // expired-token response back.
                if (nxpRequest is NXPBoltRequestBase) {
                    val createNPTokenResult = issueNewToken(nxpRequest)
                    // If the token issue fails, that failure is returned instead of the original
                    // response, and no retry is sent.
                    createNPTokenResult.exceptionOrNull()?.let {
                        return Result.failure(exception = it)
                    }

                    val createNPTokenResponse = createNPTokenResult.getOrThrow()
                    updateToken(nxpRequest = nxpRequest, token = createNPTokenResponse.result.npToken)

                    // Sends the same request again, now carrying the new token. The retry is sent
                    // once; a rejected credential is still reported, and its result is returned.
                    val retry = super.execute(nxpRequest, responseType)
                    if ((retry.getOrNull() as? NXPBoltResponseBase)?.errorCode == AuthErrorCode.InvalidAuth.value) {
                        notifyTokenDeletionEvent(nxpRequest)
                    }
                    return retry
                } else {
                    return response
                }
            }
            else -> response
        }
    }

    private suspend fun issueNewToken(originalRequest: NXPBoltRequestBase): Result<NXPCreateNPTokenResponse> {
        val request = NXPCreateNPTokenRequest(authRequestCredential = originalRequest.authRequestCredential, requestConfiguration = originalRequest.requestConfiguration)
        // This calls super.execute rather than this override, so a token-expired reply to the
        // token request cannot start another renewal.
        return super.execute(request, NXPCreateNPTokenResponse::class.java)
    }

    override fun <T : NXPResponse> enqueue(nxpRequest: NXPRequest, responseType: Class<T>, callback: NXPNetworkCallback<T>) {
        // A new scope is made on each call. immediate lets the callback run without a further
        // dispatch when the caller is already on the main thread.
        CoroutineScope(Dispatchers.Main.immediate).launch {
            val result = withContext(Dispatchers.IO) {
                execute(nxpRequest, responseType)
            }

            result.onSuccess {
                callback.onSuccess(it)
            }

            result.onFailure {
                callback.onFailure(it as NXPError)
            }
        }
    }

    override fun <T : NXPResponse> handleResponse(
        response: Response,
        responseType: Class<T>,
        request: NXPRequest,
    ): Result<T> {
        // Decryption needs the credential guid from a bolt request, so any other request type
        // fails with a parse-error code.
        if (request !is NXPBoltRequestBase) {
            return Result.failure(
                NXPError(
                    NXPErrorCode.PARSE_ERR1.code,
                    "internal logic error request is not NXPBoltRequestBase. className: ${request::class.java.name}",
                ),
            )
        }
        return try {
            // The response type must have a no-argument constructor. This instance is used only
            // for its decrypt method and cryptoType.
            val responseInstance = responseType.getDeclaredConstructor().newInstance() as? NXPBoltResponseBase
            if (responseInstance == null) {
                Result.failure(createParseError(responseType))
            } else {
                // A missing body is treated as an empty byte array.
                val data: ByteArray = response.body?.bytes() ?: byteArrayOf()

                // decrypt response here
                val decriptedData = responseInstance.decrypt(data, request.authRequestCredential.guid ?: "")

                ToyLog.dd("### ${responseType.simpleName} : $decriptedData")

                // Only 2xx bodies are parsed into the response type. For any other status, a "{}"
                // or non-JSON body maps to an error derived from the HTTP status; otherwise the
                // body is parsed as an NXPError. For example, a 401 whose decryption failed
                // becomes "{}" and gets the status-based error.
                if (response.code in 200..299) {
                    val parsedResponse = NXPJsonUtil.fromObjectOrThrow(decriptedData, responseType)
                    Result.success(parsedResponse)
                } else if ("{}" == decriptedData || !NXPJsonUtil.isJsonString(decriptedData)) {
                    Result.failure(getErrorCodeByHttpStatus(response.code, responseType))
                } else {
                    val parsedError = NXPJsonUtil.fromObjectOrThrow(decriptedData, NXPError::class.java)
                    Result.failure(parsedError)
                }
            }
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "Bolt request is failure($e)")
            Result.failure(createParseError(responseType))
        }
    }
}
