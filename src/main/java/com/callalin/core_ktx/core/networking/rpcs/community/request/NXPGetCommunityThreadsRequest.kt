package com.callalin.core_ktx.core.networking.rpcs.community.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/** GET {Community}/community/board/{boardId}/threads: a board's threads. */
class NXPGetCommunityThreadsRequest(boardId: Long) : NXPRequest {
    override val baseUrl: String = NXPApplicationConfigManager.getInstance()
        .getServerURL(NXPApplicationConfigInterface.ServerType.Community)
    override val path: String = "/community/board/$boardId/threads"
    override val requestValues: Map<String, Any?>? = null
}
