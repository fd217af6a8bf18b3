package com.callalin.core_ktx.core.utils

import com.callalin.core_ktx.core.NXPErrorCode

/**
 * Network error codes and their messages. The messages are kept here, not in resources, because
 * the networking layer has no Context; Korean and Japanese locales get their own text, every
 * other locale the English one.
 */
object NXPNetworkUtil {
    @Suppress("EnumEntryName")
    enum class ResourceId(val en: String, val ko: String, val ja: String) {
        check_network(
            "Please check your network connection and try again.",
            "네트워크 연결 상태를 확인한 후 다시 시도해 주세요.",
            "ネットワーク接続を確認してから、もう一度お試しください。"
        ),
        unknown_error(
            "An unknown error occurred. Please try again later.",
            "알 수 없는 오류가 발생했습니다. 잠시 후 다시 시도해 주세요.",
            "不明なエラーが発生しました。しばらくしてからもう一度お試しください。"
        ),
    }

    private val networkErrorCodes = setOf(
        NXPErrorCode.NETWORK_UNAVAILABLE.code,
        NXPErrorCode.NETWORK_TIMEOUT.code,
        NXPErrorCode.NETWORK_CONNECTION_LOST.code,
    )

    @JvmStatic
    fun isNetworkError(errorCode: Int): Boolean = errorCode in networkErrorCodes

    /** localeCode as "ko_KR", "ko" or "ja-JP". */
    @JvmStatic
    fun getLocaleText(localeCode: String?, resourceId: ResourceId): String =
        when (localeCode.orEmpty().lowercase().take(2)) {
            "ko" -> resourceId.ko
            "ja" -> resourceId.ja
            else -> resourceId.en
        }

    @JvmStatic
    fun convertLocalizedErrorText(locale: String?, errorCode: NXPErrorCode): String =
        getLocaleText(locale, if (isNetworkError(errorCode.code)) ResourceId.check_network else ResourceId.unknown_error)
}
