package kr.co.callalin.npaccount.auth.account

/** An account of the in-app account list, as the game sees it. */
data class NPInAppAccountInfo(
    val guid: String,
    val nptoken: String,
    val email: String,
    val maskedEmail: String,
    val type: Int,
    val platformUserId: String,
)
