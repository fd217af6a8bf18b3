package com.callalin.core_ktx.core.networking.rpcs.coupon

import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField

/** Coupon error bodies: code, message, detail (the fields of NXPRedeemCouponResponse). */
class NXPCouponDeserializeRule : NXPCustomDeserializeField {
    override val errorCodeField = "code"
    override val errorTextField = "message"
    override val errorDetailField = "detail"
}
