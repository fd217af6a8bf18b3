/*
 * Maps an in-cart HTTP response to a Result. A 2xx body is parsed into the requested type. A
 * non-empty JSON error body other than {} is rewritten by the in-cart deserialize rule and then
 * parsed into NXPError. Any other failure gets an error picked from the status code, and
 * exceptions become parse errors.
 */
package com.callalin.core_ktx.core.networking.rpcs.incart

import com.callalin.core_ktx.core.log.ToyLog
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

class NXPIncartRequestManager : NXPNetworkManager() {

    override val deserializeRule: NXPCustomDeserializeField = NXPIncartDeserializeRule()

    override fun <T : NXPResponse> handleResponse(
        response: Response,
        responseType: Class<T>,
        request: NXPRequest
    ): Result<T> {
        try {
            val statusCode = response.code
            // Read once and kept, since the body cannot be read again.
            val bodyPlain = response.body?.string()

            ToyLog.dd("### ${responseType.simpleName} : $bodyPlain")

            if (statusCode in 200..299) {
                val decodeObject = NXPJsonUtil.fromObject(bodyPlain, responseType)!!
                return Result.success(decodeObject)
            } else if (!bodyPlain.isNullOrEmpty() && "{}" != bodyPlain && NXPJsonUtil.isJsonString(bodyPlain)) {
                val converted = bodyPlain.convertCustomDeserializeFieldIfNeeded(deserializeRule)
                // If parsing yields null, the cast throws and the catch returns a parse error
                // instead.
                val error = NXPJsonUtil.fromObject(converted, NXPError::class.java)as NXPError

                return Result.failure(error)
            } else {
                // Reached for an empty body, the literal {}, or text that is not JSON, e.g. status
                // 503 with an empty body.
                return Result.failure(getErrorCodeByHttpStatus(statusCode, responseType))
            }
        } catch (ex: Exception) {
            return Result.failure(createParseError(responseType))
        }
    }
}
