/*
 * Turns a failed HTTP response into an NXPError, choosing the parser by the "service" response
 * header. When it equals "sdk-api", the body is read directly as an NXPError; otherwise it is read
 * as a wrapper holding one under "error", and the HTTP status picks the resulting code.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface

import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import java.io.IOException
import okhttp3.Response

data class NXPInfaceGatewayError(
    @SerializedName("error") val error: NXPError
) {
    companion object {
        private const val SDK_API = "sdk-api"

        @Throws(IOException::class)
        fun getError(response: Response): NXPError {
            // The body stream is consumed by string(), so each branch reads it only once; a null
            // parse result here throws from the !! operator.
            return if (response.header("service") == SDK_API) {
                // Case : Sdk-api Error.
                NXPJsonUtil.fromObject(response.body?.string(), NXPError::class.java)!!
            } else {
                // Case : Inface-gateway error.
                val body = try {
                    // If parsing the gateway wrapper throws, the stack trace is printed and an
                    // UNKNOWN_ERROR result is returned at once.
                    NXPJsonUtil.fromObject(
                        response.body?.string(),
                        NXPInfaceGatewayError::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()

                    return NXPError(
                        NXPErrorCode.UNKNOWN_ERROR.code,
                        "Unknown request type.",
                        NXPNetworkManager::class.java.simpleName + " can not make error result, due to unknown response error type."
                    )
                }
                // A missing detail becomes the text "null" through toString().
                if (response.code == NXPInfaceErrorCode.Unauthorized.code) {
                    return NXPError(
                        NXPInfaceErrorCode.Unauthorized.code,
                        body?.error?.errorText,
                        body?.error?.errorDetail.toString()
                    )
                }
                // Any other status maps to InfaceGatewayNotReached with the status appended, so
                // detail "timeout" with status 502 gives "timeout(502)".
                NXPError(
                    NXPInfaceErrorCode.InfaceGatewayNotReached.code,
                    body?.error?.errorText,
                    "${body?.error?.errorDetail}(${response.code})"
                )
            }
        }
    }
}
