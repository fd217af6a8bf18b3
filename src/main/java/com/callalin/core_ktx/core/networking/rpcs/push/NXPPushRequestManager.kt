/*
 * Turns an OkHttp response from a push call into a Result. A 2xx status yields the parsed response
 * type, a non-2xx status yields an NXPError, and any exception is logged and becomes a parse
 * error. The body is read once, and that string drives every branch. Error bodies are passed
 * through the push deserialize rule before they are parsed.
 */
package com.callalin.core_ktx.core.networking.rpcs.push

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldIfNeeded
import com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import okhttp3.Response

class NXPPushRequestManager : NXPNetworkManager() {
    /**
     * Kept in this class and passed straight to the error-body conversion below.
     */
    private val pushDeserializeRule = PushDeserializeRule()

    override fun <T : NXPResponse> handleResponse(
        response: Response, responseType: Class<T>, request: NXPRequest
    ): Result<T> {
        try {
            val statusCode = response.code
            // An OkHttp body can be read only once, so this one string is reused by the log line
            // and every branch.
            val responseData: String? = response.body?.string()
            ToyLog.dd("### ${responseType.simpleName} : $responseData")
            if (statusCode in 200..299) {
                // 성공
                if (responseData.isNullOrEmpty() && responseType.name == NXPEmptyResponse::class.java.name) {
                    // 응답 데이터가 비어 있고 빈 응답 타입인 경우
                    @Suppress("UNCHECKED_CAST")
                    return Result.success(NXPEmptyResponse() as T)
                }
                // If the parser returns null, the !! throws, and the catch turns that into a parse
                // error.
                return Result.success(
                    NXPJsonUtil.fromObject(
                        responseData, responseType
                    )!!
                )
            } else if (responseData.isNullOrEmpty() || responseData == "{}" || !NXPJsonUtil.isJsonString(responseData)) {
                // For example, a 500 with the body {} lands here and gets an error chosen by its
                // status code alone.
                return Result.failure(getErrorCodeByHttpStatus(statusCode, responseType))
            } else {
                // 에러 처리
                val convertedJson =
                    convertCustomDeserializeFieldIfNeeded(responseData, pushDeserializeRule)
                val error = NXPJsonUtil.fromObject(convertedJson, NXPError::class.java)!!
                return Result.failure(error)
            }
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "Push request is failure($e)")
            return Result.failure(createParseError(responseType))
        }
    }
}
