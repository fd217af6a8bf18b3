/*
 * Maps an OkHttp response from a stamp call to a Result in the same way as the push manager,
 * except that an empty success body gets no shortcut and error bodies go through the overridden
 * deserializeRule. A 2xx body is parsed into the response type. A non-2xx body that is missing, {}
 * or not JSON gives a status-based error, and any other error body is parsed as NXPError. Any
 * exception becomes a parse error.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp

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

class NXPStampRequestManager : NXPNetworkManager() {
    override fun <T : NXPResponse> handleResponse(
        response: Response, responseType: Class<T>, request: NXPRequest
    ): Result<T> {
        try {
            val statusCode = response.code
            val responseData: String? = response.body?.string()
            ToyLog.dd("### ${responseType.simpleName} : $responseData")
            // Even an empty 2xx body goes to the parser; if it returns null, the !! throws and the
            // catch reports a parse error.
            if (statusCode in 200..299) {
                // 성공
                return Result.success(
                    NXPJsonUtil.fromObject(responseData, responseType)!!
                )
            } else if (responseData.isNullOrEmpty() || responseData == "{}" || !NXPJsonUtil.isJsonString(
                    responseData
                )
            ) {
                return Result.failure(getErrorCodeByHttpStatus(statusCode, responseType))
            } else {
                // 에러 처리
                val convertedJson = convertCustomDeserializeFieldIfNeeded(
                    responseData, deserializeRule
                )
                val error = NXPJsonUtil.fromObject(convertedJson, NXPError::class.java)!!
                return Result.failure(error)
            }
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "Stamp request is failure($e)")
            return Result.failure(createParseError(responseType))
        }
    }

    /**
     * Supplies the rule that handleResponse applies to error bodies above.
     */
    override val deserializeRule: NXPCustomDeserializeField = StampDeserializeRule()
}
