/*
 * Redeems a coupon through NUICoupon and reports the outcome to the listener as an NXToyResult.
 * The NPRedeemCouponInfo fields are copied into NUIRedeemCouponInfo, with a null orderId or pin
 * sent as an empty string.
 */
package kr.co.callalin.npaccount.coupon

import android.content.Context

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.coupon.NUICoupon
import com.callalin.platform.ui.coupon.NUIRedeemCouponInfo
import com.callalin.platform.ui.model.NUIError

import kr.co.callalin.toy.listener.NPListener

internal suspend fun redeemCoupon(
    redeemCouponInfo: NPRedeemCouponInfo,
    context: Context,
    listener: NPListener
) {
    ToyLog.dd("redeemCoupon: $redeemCouponInfo")

    val result = NUICoupon().redeemCoupon(
        context = context,
        redeemCouponInfo = NUIRedeemCouponInfo(
            orderId = redeemCouponInfo.orderId ?: "",
            pin = redeemCouponInfo.pin ?: "",
            characterName = redeemCouponInfo.characterName,
            worldName = redeemCouponInfo.worldName,
            characterLevel = redeemCouponInfo.characterLevel,
            characterClass = redeemCouponInfo.characterClass,
            realmId = redeemCouponInfo.realmId
        )
    )

    // A Result is either a success or a failure, so the listener gets exactly one call. Success
    // reports a default NXToyResult.
    if (result.isSuccess) {
        listener.onResult(NXToyResult())
    }

    result.exceptionOrNull()?.let {
        // A failure is treated as an NUIError, and its code, message and detail become the result.
        it as NUIError
        listener.onResult(
            NXToyResult(
                it.code,
                it.message,
                it.detail
            )
        )
    }
}
