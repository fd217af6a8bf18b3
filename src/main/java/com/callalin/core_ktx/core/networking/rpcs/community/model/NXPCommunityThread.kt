package com.callalin.core_ktx.core.networking.rpcs.community.model

/** A thread of a community board, as the community server lists it. */
class NXPCommunityThread(
    val threadId: Long = 0,
    val threadType: String? = null,
    val title: String? = null,
    val boardTitle: String? = null,
    val headlineName: String? = null,
    val createDate: String? = null,
    val pictureCount: Int = 0,
    val videoCount: Int = 0,
    val user: NXPCommunityUser? = null,
) {
    class NXPCommunityUser(val nickname: String? = null)
}
