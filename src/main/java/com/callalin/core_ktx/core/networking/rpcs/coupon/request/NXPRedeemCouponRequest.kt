package com.callalin.core_ktx.core.networking.rpcs.coupon.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/** POST /coupon/redeem on the coupon server, as the signed-in user: NXPRedeemCouponResponse. */
class NXPRedeemCouponRequest(override val requestValues: Map<String, Any?>) : NXPRequest {
    override val baseUrl: String = NXPApplicationConfigManager.getInstance()
        .getServerURL(NXPApplicationConfigInterface.ServerType.Coupon)
    override val path: String = "/coupon/redeem"
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val headers: Map<String, Any?> = NXToySessionManager.getInstance().authRequestCredential.let {
        mapOf("x-toy-npsn" to (it?.guid ?: ""), "x-toy-nptoken" to (it?.token ?: ""))
    }
}
