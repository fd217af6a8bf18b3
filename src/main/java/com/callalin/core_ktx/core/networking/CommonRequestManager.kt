/*
 * Turns an OkHttp response into a Result for the networking layer. Bodies with a 2xx status are
 * parsed as the requested response type. Other statuses become an NXPError failure, built either
 * from the status code or from the server's JSON error body. Any exception along the way is logged
 * and reported as a parse error, so callers get a Result instead of an exception.
 */
package com.callalin.core_ktx.core.networking

import com.google.gson.reflect.TypeToken
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldIfNeeded
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import okhttp3.Response

class CommonRequestManager : NXPNetworkManager() {
    override fun <T : NXPResponse> handleResponse(
        response: Response,
        responseType: Class<T>,
        request: NXPRequest,
    ): Result<T> {
        try {
            val status = response.code
            // The body can be read only once, so this one string is used for the log line, for
            // success parsing and for the error path.
            val responseString = response.body?.string()
            ToyLog.dd("### ${responseType.simpleName} : $responseString")
            return when (status) {
                in 200..299 -> {
                    val convertedResponse = NXPJsonUtil.fromObject(responseString, responseType)
                    Result.success(convertedResponse!!)
                }

                else -> {
                    // Empty bodies, "{}" and non-JSON bodies hold no usable error detail, so the
                    // status alone decides the error. For example, a 503 with an HTML body yields
                    // the internal server error code.
                    if (responseString.isNullOrEmpty() || responseString == "{}" || !NXPJsonUtil.isJsonString(responseString)) {
                        return Result.failure(getErrorCodeByHttpStatus(status, responseType))
                    } else {
                        // 서버 에러 응답의 필드를 NXPError 형식으로 변환한 뒤 파싱
                        val errorJson = convertCustomDeserializeFieldIfNeeded(responseString, deserializeRule)
                        val convertedErrorResponse: NXPError? = try {
                            NXPJsonUtil.serializeNullsGson.fromJson(errorJson, object : TypeToken<NXPError>() {}.type)
                        } catch (e: Exception) {
                            ToyLog.e(
                                DefaultCategory.COMMON,
                                "NXPJsonUtil.fromObject exception $e\n originalJsonString:$errorJson"
                            )
                            null
                        }
                        // If the error JSON could not be parsed, the null assertion throws and the
                        // outer catch reports a parse error instead.
                        Result.failure(convertedErrorResponse!!)
                    }
                }
            }
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "Request is failure($e)")
            return Result.failure(createParseError(responseType))
        }
    }
}
