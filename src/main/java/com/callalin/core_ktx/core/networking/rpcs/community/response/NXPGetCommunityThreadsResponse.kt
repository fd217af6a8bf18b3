package com.callalin.core_ktx.core.networking.rpcs.community.response

import com.callalin.core_ktx.core.networking.rpcs.NXPResponseBase
import com.callalin.core_ktx.core.networking.rpcs.community.model.NXPCommunityThread

/** A board's title and threads; empty when made with no arguments. */
class NXPGetCommunityThreadsResponse @JvmOverloads constructor(
    val boardTitle: String? = null,
    val threads: List<NXPCommunityThread> = emptyList(),
) : NXPResponseBase()
