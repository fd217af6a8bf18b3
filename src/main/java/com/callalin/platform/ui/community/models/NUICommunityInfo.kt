package com.callalin.platform.ui.community.models

/**
 * The community the community server answered: its id, web alias, home (banner places and threads) and the
 * user's title there.
 */
data class NUICommunityInfo(
    val communityId: Long = 0,
    val alias: String? = null,
    val communityHome: NUICommunityHome? = null,
    val userTitle: String? = null,
)

data class NUICommunityHome(
    val communityHomeType: String? = null,
    val place1: NUICommunityBannerPlace? = null,
    val place2: NUICommunityBannerPlace? = null,
    val place3: NUICommunityThreadPlace? = null,
)

data class NUICommunityBannerPlace(val banners: List<NUICommunityBanner>? = null, val isRolling: Boolean? = null)

data class NUICommunityThreadPlace(val threads: List<NUICommunityThread>? = null)

data class NUICommunityBanner(
    val osType: String? = null,
    val verticalImageUrl: String? = null,
    val horizontalImageUrl: String? = null,
    val link: String? = null,
)

data class NUICommunityThread(val threadId: Long = 0, val title: String? = null)
