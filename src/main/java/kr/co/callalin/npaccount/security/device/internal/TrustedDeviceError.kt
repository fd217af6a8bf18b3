/*
 * Lists the trusted-device error cases. Each one pairs a numeric code with either a string
 * resource or a fixed English message, and getMessage returns whichever of the two the entry has.
 */
package kr.co.callalin.npaccount.security.device.internal

import androidx.annotation.StringRes
import com.callalin.core_ktx.localization.NXPStringResourceReader
import com.callalin.npaccount.R

internal enum class TrustedDeviceError(
    val code: Int,
    @StringRes private val messageResourceId: Int = -1,
    val message: String = "",
) {
    NEED_TO_LOGIN(
        code = 5001,
        messageResourceId = R.string.npres_trusted_device_need_to_login,
    ),
    CAN_NOT_REGISTER_ANYMORE(
        code = 9301,
        messageResourceId = R.string.npres_trusted_device_can_not_register_anymore,
    ),
    GUEST_UNSUPPORTED(
        code = 9302,
        messageResourceId = R.string.npres_trusted_device_does_not_support_guest_account,
    ),
    URL_ENCODING_FAILED(
        code = 9303,
        message = "Failed to URL encoding",
    ),
    INTERNAL_ERROR(
        code = 9304,
        message = "Internal Error",
    );

    fun getMessage(reader: NXPStringResourceReader): String {
        // -1 is the constructor default for messageResourceId, so entries built without a resource
        // id return their fixed text. For example, INTERNAL_ERROR yields "Internal Error", while
        // NEED_TO_LOGIN is looked up through the reader.
        return if (messageResourceId == -1) {
            message
        } else {
            reader.getString(messageResourceId)
        }
    }
}
