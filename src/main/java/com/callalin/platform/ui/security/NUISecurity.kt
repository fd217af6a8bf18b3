/*
 * Looks up one API key by name from the SDK keys fetched through NXPSecurity and returns it as a
 * Result instead of throwing. A missing or empty key and an NXPError from the fetch both become a
 * failure with the SDK_KEYS_ERROR code and a localized retry message; only the detail text
 * differs.
 */
package com.callalin.platform.ui.security

import android.content.Context
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.security.NXPSecurity
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager

/** @exclude SDK 내부에서 실제 사용하는 정보로, 문서에 나가면 안되는 정보. */
@ExcludeFromDocs
object NUISecurity {
    /** @exclude */
    internal suspend fun getSdkKey(
        context: Context,
        keyName: String
    ): Result<String> {
        try {
            // getOrThrow rethrows a failed fetch so the catch can wrap it; only NXPError is
            // caught, so other exception types reach the caller.
            val sdkKeysResult = NXPSecurity.getSdkKeys().getOrThrow()
            val apiKey: String? = sdkKeysResult.result.apiKeys[keyName]
            if (!apiKey.isNullOrEmpty()) {
                return Result.success(apiKey)
            }
            return Result.failure(
                NXPError(
                    NXToyErrorCode.SDK_KEYS_ERROR.code,
                    NUILocaleManager.localizedContext(context)
                        .getString(R.string.npres_common_error_retry_message),
                    "API key is null or empty"
                )
            )
        } catch (error: NXPError) {
            return Result.failure(
                NXPError(
                    NXToyErrorCode.SDK_KEYS_ERROR.code,
                    NUILocaleManager.localizedContext(context)
                        .getString(R.string.npres_common_error_retry_message),
                    error.errorDetail
                )
            )
        }
    }
}
