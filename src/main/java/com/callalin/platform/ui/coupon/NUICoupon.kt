package com.callalin.platform.ui.coupon

import android.content.Context
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.coupon.NXPCouponRequestManager
import com.callalin.core_ktx.core.networking.rpcs.coupon.request.NXPRedeemCouponRequest
import com.callalin.core_ktx.core.networking.rpcs.coupon.response.NXPRedeemCouponResponse
import com.callalin.platform.ui.model.NUIError

/** What the user redeems: the coupon (order id or PIN) and the character it goes to. */
data class NUIRedeemCouponInfo(
    val orderId: String,
    val pin: String,
    val characterName: String?,
    val worldName: String?,
    val characterLevel: String?,
    val characterClass: String?,
    val realmId: String?
)

/** Coupons: redeemed at the coupon server; a refusal comes back as an NUIError with the server's code. */
class NUICoupon {
    suspend fun redeemCoupon(context: Context, redeemCouponInfo: NUIRedeemCouponInfo): Result<NXPRedeemCouponResponse> {
        val request = NXPRedeemCouponRequest(
            mapOf(
                "order_id" to redeemCouponInfo.orderId,
                "pin" to redeemCouponInfo.pin,
                "character_name" to redeemCouponInfo.characterName,
                "world_name" to redeemCouponInfo.worldName,
                "character_level" to redeemCouponInfo.characterLevel,
                "character_class" to redeemCouponInfo.characterClass,
                "realm_id" to redeemCouponInfo.realmId
            )
        )
        return NXPCouponRequestManager().execute(request, NXPRedeemCouponResponse::class.java).recoverCatching {
            val error = it as NXPError
            throw NUIError(error.errorCode, error.errorText ?: "", error.errorDetail)
        }
    }
}
