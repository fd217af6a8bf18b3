/*
 * Holds a redeem-coupon reply, with snake_case JSON keys mapped to properties through Gson names.
 */
package com.callalin.core_ktx.core.networking.rpcs.coupon.response

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * detail and data stay raw JsonElement values, so any JSON shape is accepted there.
 */
data class NXPRedeemCouponResponse(
    val code: String,
    val message: String,
    @SerializedName("trace_id")
    val traceId: String,
    @SerializedName("request_id")
    val requestId: String,
    val detail: JsonElement,
    @SerializedName("svc_code")
    val svcCode: Int,
    @SerializedName("sdk_res_code")
    val sdkResCode: Long,
    val data: JsonElement
) : NXPCouponResponseBase()
