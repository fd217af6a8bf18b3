/*
 * Converts a Samsung in-app purchase SDK ErrorVo into the app's NUIStoreError by switching on its
 * numeric error code. Most codes map straight to one error category. One group of codes is split
 * further by searching the error text for code substrings. Every result carries the ErrorVo's
 * dump() as its detail payload. The class holds no state, and callers use only the companion
 * function.
 */
package com.callalin.platform.ui.store.vendor.samsung.client

import com.callalin.platform.ui.store.NUISamsungStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.samsung.android.sdk.iap.lib.vo.ErrorVo

/**
 * Has no instance members, so nothing needs to be constructed before calling convertCode.
 */
internal class SamsungStoreErrorConverter {
    companion object {
        /**
         * Never throws for an unlisted code: any errorCode outside the listed sets ends in the
         * UnknownError branch.
         */
        fun convertCode(errorVo: ErrorVo): NUIStoreError {
            // Joins the error string and detail string, e.g. "msg(detail)". It is read only by the
            // nested classification below; it never appears in the returned error.
            val errorMessage = "${errorVo.errorString}(${errorVo.errorDetailsString})"
            // This dump is attached to every returned error, so callers can always inspect the raw
            // SDK data.
            val errorPayload = errorVo.dump()

            // Branches are tested in source order, and each listed code appears in only one outer
            // branch. Code 7002 alone falls in the third group.
            return when (errorVo.errorCode) {
                // 미소비 아이템
                -1003,
                9224 -> {
                    // Reports an unconsumed item. 9010 reaches the same result only through the
                    // nested check below.
                    NUIStoreErrors.vendorItemNotConsumedError(
                        errorPayload,
                    )
                }
                // 네트워크 에러
                100000,
                -1010,
                -1011,
                -1008 -> {
                    NUIStoreErrors.samsungStoreError(
                        NUISamsungStoreErrorCodeConstants.NetworkError,
                        errorDetail = errorPayload,
                    )
                }
                // 개발자에서 수정 필요한 코드
                9000, 9122, 9132, 9154, 9200, 9226,
                7002,
                9701,
                -1002,
                100010,
                100001,
                9005,
                9006,
                9007,
                9013,
                9014,
                9440,
                100008,
                9441,
                9010 -> {
                    // 에러 메시지에 포함된 세부 코드로 분류
                    when {
                        // Tests substrings of the message, not errorCode. The first match wins, so
                        // a message containing both "7002" and "9010" gives
                        // BlockedSuspiciousTransaction.
                        errorMessage.contains("7002") -> {
                            NUIStoreErrors.samsungStoreError(
                                NUISamsungStoreErrorCodeConstants.BlockedSuspiciousTransaction,
                                errorDetail = errorPayload,
                            )
                        }

                        // The match is by substring, so any digit run containing "9000", such as
                        // "19000", also lands here.
                        errorMessage.contains("9000") ||
                            errorMessage.contains("9005") ||
                            errorMessage.contains("9006") ||
                            errorMessage.contains("9007") ||
                            errorMessage.contains("9013") ||
                            errorMessage.contains("9014") ||
                            errorMessage.contains("100010") -> {
                            NUIStoreErrors.samsungStoreError(
                                NUISamsungStoreErrorCodeConstants.DeveloperError,
                                errorDetail = errorPayload,
                            )
                        }
                        // Here errorCode 9010 becomes an unconsumed-item error only if its text
                        // also contains "9010". Otherwise it falls through to ServiceUnavailable.
                        errorMessage.contains("9010") -> {
                            NUIStoreErrors.vendorItemNotConsumedError(
                                errorPayload,
                            )
                        }
                        errorMessage.contains("9701") -> {
                            NUIStoreErrors.samsungStoreError(
                                NUISamsungStoreErrorCodeConstants.CertificationFailed,
                                errorDetail = errorPayload,
                            )
                        }
                        errorMessage.contains("100001") -> {
                            NUIStoreErrors.samsungStoreError(
                                NUISamsungStoreErrorCodeConstants.UnexpectedError,
                                errorDetail = errorPayload,
                            )
                        }
                        errorMessage.contains("100008") -> {
                            NUIStoreErrors.samsungStoreError(
                                NUISamsungStoreErrorCodeConstants.DisagreeRuntimePermission,
                                errorDetail = errorPayload,
                            )
                        }
                        else -> {
                            // Codes in this group whose text has none of the searched substrings
                            // end here. Examples are 9122 or 9440 with text lacking every listed
                            // code.
                            NUIStoreErrors.samsungStoreError(
                                NUISamsungStoreErrorCodeConstants.ServiceUnavailable,
                                errorDetail = errorPayload,
                            )
                        }
                    }
                }
                // 국가 미지원
                -1013,
                -1012,
                9134,
                9259 -> {
                    NUIStoreErrors.samsungStoreError(
                        NUISamsungStoreErrorCodeConstants.NotSupportCountry,
                        errorDetail = errorPayload,
                    )
                }
                // 서비스 이용 불가
                -1006,
                -1009 -> {
                    NUIStoreErrors.samsungStoreError(
                        NUISamsungStoreErrorCodeConstants.ServiceUnavailable,
                        errorDetail = errorPayload,
                    )
                }
                // 아이템 이용 불가
                9201,
                9202,
                9207,
                -1007,
                -1005 -> {
                    NUIStoreErrors.samsungStoreError(
                        NUISamsungStoreErrorCodeConstants.ItemUnavailable,
                        errorDetail = errorPayload,
                    )
                }
                // 초기화 에러
                10000,
                10001,
                10011,
                -1000 -> {
                    NUIStoreErrors.samsungStoreError(
                        NUISamsungStoreErrorCodeConstants.InitializationError,
                        errorDetail = errorPayload,
                    )
                }
                // 사용자 구매 취소
                1 -> {
                    // Only errorCode 1 gives this result, with a fixed message instead of the
                    // SDK's own error string.
                    NUIStoreErrors.vendorPurchaseUserCancelError(
                        "User pressed back or canceled a dialog.",
                        errorPayload,
                    )
                }
                // 알 수 없는 에러
                else -> {
                    // This catches every code not listed above, including 0 and any new code the
                    // SDK may return.
                    NUIStoreErrors.samsungStoreError(
                        NUISamsungStoreErrorCodeConstants.UnknownError,
                        errorDetail = errorPayload,
                    )
                }
            }
        }
    }
}
