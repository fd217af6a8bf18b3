package com.callalin.core_ktx.core.networking.rpcs.coupon.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/** Base of the coupon server's answers. */
open class NXPCouponResponseBase : NXPResponse
