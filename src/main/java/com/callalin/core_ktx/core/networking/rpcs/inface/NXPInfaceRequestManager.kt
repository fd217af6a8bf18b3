/*
 * Converts inface responses into a Result and adds handling for gateway errors, which arrive
 * nested under an error field. handleResponse reads the body once, sends 2xx bodies to onSuccess
 * and builds the gateway NXPError itself. A JSON error body whose error field is not JSON goes to
 * onFailure instead. onSuccess and onFailure are open for subclasses, and each catches its own
 * parse failures.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldIfNeeded
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import okhttp3.Response

open class NXPInfaceRequestManager : NXPNetworkManager() {

    // 게이트웨이 에러 응답(error 필드)을 변환할 때 사용하는 규칙
    private val gatewayDeserializeRule: NXPCustomDeserializeField = NXPInfaceGatewayDeserializeRule()

    override fun <T : NXPResponse> handleResponse(
        response: Response,
        responseType: Class<T>,
        request: NXPRequest
    ): Result<T> {
        try {
            val httpStatusCode = response.code
            val bodyPlain = response.body?.string()

            ToyLog.dd("### ${responseType.simpleName} : $bodyPlain")

            return if (httpStatusCode in 200..299) {
                // A null body fails the !! before onSuccess runs, so it lands in the outer catch,
                // which logs it.
                onSuccess(
                    bodyPlain!!,
                    responseType
                )
            } else if (!bodyPlain.isNullOrEmpty() && "{}" != bodyPlain && NXPJsonUtil.isJsonString(bodyPlain)) {
                val jsonObject = NXPJsonUtil.fromJsonString(bodyPlain)
                // inface는 error 필드 하위에 에러 정보를 내려줌
                val errorJsonString = jsonObject?.get("error").toString()

                if (NXPJsonUtil.isJsonString(errorJsonString)) {
                    // Gateway errors use their own rule, not the inherited deserializeRule that
                    // onFailure applies to the whole body.
                    val converted = errorJsonString.convertCustomDeserializeFieldIfNeeded(gatewayDeserializeRule)
                    val errorObject = NXPJsonUtil.fromObject(converted, NXPError::class.java)!!

                    // The Unauthorized code is kept as the error code, so callers can tell an auth
                    // failure apart. Any other status is reported as InfaceGatewayNotReached, so
                    // an errorDetail of "timeout" with status 502 becomes "timeout(502)".
                    if (httpStatusCode == NXPInfaceErrorCode.Unauthorized.code) {
                        Result.failure(
                            NXPError(
                                errorCode = NXPInfaceErrorCode.Unauthorized.code,
                                errorText = errorObject.errorText,
                                errorDetail = errorObject.errorDetail
                            )
                        )
                    } else {
                        // 게이트웨이 HTTP 코드를 errorDetail 에 덧붙인다.
                        Result.failure(
                            NXPError(
                                errorCode = NXPInfaceErrorCode.InfaceGatewayNotReached.code,
                                errorText = errorObject.errorText,
                                errorDetail = "${errorObject.errorDetail}($httpStatusCode)",
                            )
                        )
                    }
                } else {
                    // The error field is not JSON, so the whole body goes through onFailure
                    // instead.
                    onFailure(
                        bodyPlain,
                        responseType
                    )
                }
            } else {
                Result.failure(getErrorCodeByHttpStatus(httpStatusCode, responseType))
            }
        } catch (ex: Exception) {
            // Only failures raised directly in handleResponse are logged, since onSuccess and
            // onFailure catch their own.
            ToyLog.e(DefaultCategory.COMMON, "Inface request is failure($ex)")
            return Result.failure(createParseError(responseType))
        }
    }

    /**
     * A null or failed parse becomes a parse error rather than an exception.
     */
    internal open fun <T : NXPResponse> onSuccess(bodyPlain: String, responseType: Class<T>): Result<T> {
        return try {
            val decodeObject = NXPJsonUtil.fromObject(bodyPlain, responseType)!!
            Result.success(decodeObject)
        } catch (ex: Exception) {
            Result.failure(createParseError(responseType))
        }
    }

    /**
     * Applies the inherited deserializeRule to the whole body and returns the parsed NXPError as
     * the failure. A null parse fails the cast and yields a parse error.
     */
    internal open fun <T : NXPResponse> onFailure(bodyPlain: String, responseType: Class<T>): Result<T> {
        return try {
            val converted = bodyPlain.convertCustomDeserializeFieldIfNeeded(deserializeRule)
            val error = NXPJsonUtil.fromObject(converted, NXPError::class.java)as NXPError

            Result.failure(error)
        } catch (ex: Exception) {
            Result.failure(createParseError(responseType))
        }
    }
}
