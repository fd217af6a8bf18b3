/*
 * Builds the NXPError values that the network managers return as failures. One covers IOExceptions
 * raised while talking to the server. One covers bodies that cannot be converted to the expected
 * class. One maps an HTTP status to an error code when the body gives no error detail. Connection
 * errors take their user-facing text from the locale stored in the common preferences, while the
 * other two use fixed English text.
 */
@file:JvmName("NXPErrorKt")

package com.callalin.core_ktx.core.networking

import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.assembledParameters
import com.callalin.core_ktx.core.utils.NXPNetworkUtil
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Chooses the error code by the IOException's class. Timeouts, unknown hosts and refused
 * connections each get their own code, and any other IOException becomes an unknown error.
 */
internal fun createConnectionError(nxpRequest: NXPRequest, e: IOException): NXPError {
    val locale: String = NXToyCommonPreferenceController.getInstance().getLocale()
    return when (e) {
        is SocketTimeoutException -> {
            ToyLog.d(message = "Catch Network time out, Please check your network environment. ")

            NXPError(
                NXPErrorCode.NETWORK_TIMEOUT.code,
                NXPNetworkUtil.convertLocalizedErrorText(locale, NXPErrorCode.NETWORK_TIMEOUT),
                description = "NXPNetworkManager catch Network time out exception, Please check your network environment. : $e",
            )
        }

        is UnknownHostException -> {
            ToyLog.d(message = "Catch Network unavailable exception, Please check your network environment. ${e.message}")

            NXPError(
                NXPErrorCode.NETWORK_UNAVAILABLE.code,
                NXPNetworkUtil.convertLocalizedErrorText(locale, NXPErrorCode.NETWORK_UNAVAILABLE),
                description = "NXPNetworkManager catch unknown host exception, Please check your network environment. : ${e.message}",
            )
        }

        is ConnectException -> {
            ToyLog.d(message = "Catch Connect exception, Please check Toy Server environment. ${e.message}")

            NXPError(
                NXPErrorCode.NETWORK_CONNECTION_LOST.code,
                NXPNetworkUtil.convertLocalizedErrorText(
                    locale,
                    NXPErrorCode.NETWORK_CONNECTION_LOST
                ),
                description = "NXPNetworkManager catch Connection exception, Please check Toy Server environment.: $e"
            )
        }

        else -> {
            // Only the fallback case logs the full request URL with its assembled parameters, so
            // the log shows which call failed.
            val request =
                "${nxpRequest.baseUrl}${nxpRequest.path}${nxpRequest.assembledParameters()}"

            ToyLog.e(
                DefaultCategory.COMMON,
                "Fail to convert error response. UnknownError. request:$request, okHttpError:$e"
            )

            // The stack trace goes into messageEn, so the unknown-error case carries more detail
            // than the three specific network cases.
            NXPError(
                NXPErrorCode.UNKNOWN_ERROR.code,
                NXPNetworkUtil.convertLocalizedErrorText(locale, NXPErrorCode.UNKNOWN_ERROR),
                description = "NXPNetworkManager catch exception, Please check environment.: $e",
                messageEn = e.stackTraceToString()
            )
        }
    }
}

/**
 * Used when a body cannot be deserialized. The description names only the target class, and the
 * same text serves as the log line and as the error message.
 */
internal fun createParseError(responseType: Class<out NXPResponse>): NXPError {
    val description = "Fail to convert response. Can not convert response to '${responseType.simpleName}' class"
    ToyLog.e(
        DefaultCategory.COMMON,
        description
    )
    return NXPError(
        NXPErrorCode.PARSE_ERR1.code,
        description
    )
}

/**
 * This function used for toy server error.
 * You can notice to check error code from toy.
 */
internal fun getErrorCodeByHttpStatus(
    statusCode: Int,
    responseType: Class<out NXPResponse>
): NXPError {
    // CommonRequestManager calls this only for statuses outside 200..299, so in practice the first
    // branch is reached only for codes below 200, such as 101. As examples, 404 gives
    // UNKNOWN_ERROR and 502 gives the internal server error code.
    return when (statusCode) {
        in Int.MIN_VALUE..299 -> {
            NXPError(
                NXPErrorCode.SUCCESS.code,
                "Need to redirection.",
                "Request success but need to redirection. Please check network manager"
            )
        }

        in 300..399 -> {
            NXPError(
                NXPErrorCode.NEED_ADDITIONAL_ACTION.code,
                "Need to additional action.",
                "Request success but need to additional action. Please check network manager"
            )
        }

        in 400..499 -> {
            NXPError(
                NXPErrorCode.UNKNOWN_ERROR.code,
                "Unknown request type.",
                "NXPNetworkManager can not make error result, due to unknown request type."
            )
        }

        in 500..599 -> {
            NXPError(
                NXPErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.code,
                "Internal server error.",
                "Request success but toy internal server error. Please Check Toy server environment."
            )
        }

        else -> {
            // Statuses of 600 and above end up here, with INVALID_ARGS and the response class name
            // in the message.
            NXPError(
                NXPErrorCode.INVALID_ARGS.code,
                "${responseType.simpleName} Unknown error",
                "Please Check toy's network manager"
            )
        }
    }
}
