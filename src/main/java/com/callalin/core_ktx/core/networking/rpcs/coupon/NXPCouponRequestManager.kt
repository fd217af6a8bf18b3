/*
 * Turns a coupon HTTP response into a Result in one of three ways. A 2xx body is parsed into the
 * requested type. A non-empty JSON error body other than {} becomes an error through the coupon
 * deserialize rule. Any other response gets an error picked from the status code. Any exception
 * along the way becomes a parse error for the requested type.
 */
package com.callalin.core_ktx.core.networking.rpcs.coupon

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldToNXPError
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import okhttp3.Response

class NXPCouponRequestManager : NXPNetworkManager() {

    override val deserializeRule: NXPCustomDeserializeField = NXPCouponDeserializeRule()

    override fun <T : NXPResponse> handleResponse(
        response: Response,
        responseType: Class<T>,
        request: NXPRequest
    ): Result<T> {
        try {
            val statusCode = response.code
            // The body can be read only once, so the text is kept here and reused by the log line
            // and every branch below.
            val bodyPlain = response.body?.string()

            ToyLog.dd("### ${responseType.simpleName} : $bodyPlain")

            if (statusCode in 200..299) {
                // A null parse result fails the !! and ends in the catch as a parse error.
                val decodeObject = NXPJsonUtil.fromObject(bodyPlain, responseType)!!
                return Result.success(decodeObject)
            } else if (!bodyPlain.isNullOrEmpty() && "{}" != bodyPlain && NXPJsonUtil.isJsonString(bodyPlain)) {
                val error = bodyPlain.convertCustomDeserializeFieldToNXPError(deserializeRule)

                return Result.failure(error)
            } else {
                return Result.failure(getErrorCodeByHttpStatus(statusCode, responseType))
            }
        } catch (ex: Exception) {
            // This also catches failures inside the error conversion, so a malformed error body
            // never escapes as an exception.
            return Result.failure(createParseError(responseType))
        }
    }
}
