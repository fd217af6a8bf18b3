/*
 * Starts a coupon redemption in one of two ways: as a direct request, or as a web page.
 * redeemCoupon sends the order id, PIN and character fields as one parameter map through
 * NXPCouponRequestManager and turns any failure into an NUIError. showCouponRedemptionWeb builds a
 * page URL on the coupon server's address with the character fields that are set, then suspends
 * until the web dialog closes. Both are suspend functions, so they must be called from a
 * coroutine.
 */
package com.callalin.platform.ui.coupon

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.coupon.NXPCouponRequestManager
import com.callalin.core_ktx.core.networking.rpcs.coupon.request.NXPRedeemCouponRequest
import com.callalin.core_ktx.core.networking.rpcs.coupon.response.NXPRedeemCouponResponse
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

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

/** The character that the coupon redemption page redeems for. */
data class NUIWebRedeemCouponInfo(
    val characterName: String?,
    val worldName: String?,
    val regionId: String?,
    val regionName: String?,
    val realmId: String?,
    val characterLevel: String?,
    val characterClass: String?
)

/** Coupons: redeemed at the coupon server; a refusal comes back as an NUIError with the server's code. */
class NUICoupon {
    /**
     * Null character fields go into the map as null values rather than being left out, unlike the
     * web variant, which drops them.
     */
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
        // recoverCatching turns whatever the block throws into the failure it returns. The cast
        // expects the failure to be an NXPError, and a null errorText becomes an empty message.
        return NXPCouponRequestManager().execute(request, NXPRedeemCouponResponse::class.java).recoverCatching {
            val error = it as NXPError
            throw NUIError(error.errorCode, error.errorText ?: "", error.errorDetail)
        }
    }

    /**
     * Opens the coupon server's redemption page for the character; it succeeds when the page reaches its
     * completion URL and fails with USER_CANCEL when the user closes it.
     */
    suspend fun showCouponRedemptionWeb(activity: Activity, webRedeemCouponInfo: NUIWebRedeemCouponInfo): Result<Unit> {
        // The same server address is the base of both the page and its completion URL, and it is
        // read from the config on each call.
        val server = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Coupon)
        // Only fields that are not null are added; for example, characterName "Ann" with
        // everything else null gives just character_name=Ann, with the value encoded by
        // appendQueryParameter.
        val url = Uri.parse("$server/coupon/redeem/web").buildUpon().apply {
            mapOf(
                "character_name" to webRedeemCouponInfo.characterName,
                "world_name" to webRedeemCouponInfo.worldName,
                "region_id" to webRedeemCouponInfo.regionId,
                "region_name" to webRedeemCouponInfo.regionName,
                "realm_id" to webRedeemCouponInfo.realmId,
                "character_level" to webRedeemCouponInfo.characterLevel,
                "character_class" to webRedeemCouponInfo.characterClass
            ).forEach { (key, value) -> if (value != null) appendQueryParameter(key, value) }
        }.build().toString()
        // The coroutine stays suspended until the dialog's close listener resumes it with the
        // outcome.
        return suspendCancellableCoroutine { continuation ->
            val dialog = NUIWebDialog.newInstance(activity, NUIWebInfo(url).apply { setCompletionUrl("$server/coupon/redeem/web/complete") }, false)
            // Only the SUCCESS code gives success. Any other close code becomes a failed NUIError
            // that carries that code and the message "user cancel".
            dialog.setCloseListener { _, code ->
                if (code == NXToyErrorCode.SUCCESS.code) continuation.resume(Result.success(Unit))
                else continuation.resume(Result.failure(NUIError(code, "user cancel", "")))
            }
            // The close listener is registered before the dialog is shown, so a close is never
            // reported before the continuation can receive it.
            dialog.showDialog(activity, "NUIWebDialog")
        }
    }
}
