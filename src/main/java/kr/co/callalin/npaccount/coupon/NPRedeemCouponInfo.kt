package kr.co.callalin.npaccount.coupon

/** The game's coupon to redeem: its order id or PIN, and the character that gets it. */
data class NPRedeemCouponInfo(
    var orderId: String? = null,
    var pin: String? = null,
    var characterName: String? = null,
    var worldName: String? = null,
    var characterLevel: String? = null,
    var characterClass: String? = null,
    var realmId: String? = null
)

/** The character that the coupon redemption page redeems for. */
data class NPWebRedeemCouponInfo(
    var characterName: String? = null,
    var worldName: String? = null,
    var regionId: String? = null,
    var regionName: String? = null,
    var realmId: String? = null,
    var characterLevel: String? = null,
    var characterClass: String? = null
)
