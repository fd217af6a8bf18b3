/*
 * Opens the coupon redemption web screen through NUICoupon and reports its end through the
 * optional close listener. The info fields are copied as they are, so a null info sends all-null
 * fields. Both success and failure are reported as an NXToyCloseResult with screenName
 * "couponWeb".
 */
package kr.co.callalin.npaccount.coupon

import android.app.Activity

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.coupon.NUICoupon
import com.callalin.platform.ui.coupon.NUIWebRedeemCouponInfo
import com.callalin.platform.ui.model.NUIError

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.listener.NPCloseListener

internal suspend fun showCouponRedemptionWeb(
    webRedeemCouponInfo: NPWebRedeemCouponInfo?,
    activity: Activity,
    closeListener: NPCloseListener?
) {
    ToyLog.dd("showCouponRedemptionWeb: $webRedeemCouponInfo")

    val result = NUICoupon().showCouponRedemptionWeb(
        activity = activity,
        webRedeemCouponInfo = NUIWebRedeemCouponInfo(
            characterName = webRedeemCouponInfo?.characterName,
            worldName = webRedeemCouponInfo?.worldName,
            regionId = webRedeemCouponInfo?.regionId,
            regionName = webRedeemCouponInfo?.regionName,
            realmId = webRedeemCouponInfo?.realmId,
            characterLevel = webRedeemCouponInfo?.characterLevel,
            characterClass = webRedeemCouponInfo?.characterClass
        )
    )

    // Success reports a close result built from 0, "" and "{}". If closeListener is null, nothing
    // is reported.
    if (result.isSuccess) {
        closeListener?.onClose(
            NXToyCloseResult(
                0,
                "",
                "{}"
            ).apply {
                this.screenName = "couponWeb"
            }
        )
    }

    // Failure carries the NUIError's code, message and detail instead. Since a Result is either
    // success or failure, only one of the two blocks runs.
    result.exceptionOrNull()?.let { error ->
        error as NUIError
        closeListener?.onClose(
            NXToyCloseResult(
                error.code,
                error.message,
                error.detail
            ).apply {
                this.screenName = "couponWeb"
            }
        )
    }
}
