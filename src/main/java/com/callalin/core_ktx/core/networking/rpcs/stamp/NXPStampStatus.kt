package com.callalin.core_ktx.core.networking.rpcs.stamp

/**
 * @brief 스탬프 상태
 */

enum class NXPStampStatus(val rawValue: Int) {
    // 기본 값
    Unknown(-1),

    // 발급 상태
    Issued(10),

    // 검증 상태
    Verified(40),

    // 배송 중 오류
    DeliveryFailed(41),

    // 종료 (사용 완료) 상태
    Finished(50),

    // 종료 후 배송 거부
    FinishedDeliveryReject(51),

    // 부분 환불
    PartialRefund(91),

    // 환불 처리
    Refund(92),

    // 어뷰저 종료 처리
    AbuserFinished(97),

    // 현금 환불 처리
    CashRefund(921);

    companion object {
        /**
         * Linear scan over all entries. A value not listed, e.g. 20, returns Unknown instead of
         * throwing.
         */
        fun convertIntToStatus(value: Int): NXPStampStatus {
            for (status in values()) {
                if (status.rawValue == value) {
                    return status
                }
            }
            return Unknown
        }
    }
}
