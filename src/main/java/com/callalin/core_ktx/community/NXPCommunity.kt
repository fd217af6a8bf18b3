/*
 * Sends the board request through a new CommonRequestManager and turns the callback's Result into
 * two nullable arguments, of which exactly one is non-null.
 */
package com.callalin.core_ktx.community

import com.callalin.core_ktx.core.networking.CommonRequestManager
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.community.request.NXPGetCommunityThreadsRequest
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityThreadsResponse

/** The community server's boards, for the community screens. */
object NXPCommunity {
    /** The board's threads, or the error; on the main thread. */
    fun fetchThreads(boardId: Long, callback: (NXPGetCommunityThreadsResponse?, NXPError?) -> Unit) {
        CommonRequestManager().enqueue(
            NXPGetCommunityThreadsRequest(boardId), NXPGetCommunityThreadsResponse::class.java,
            object : NXPNetworkCallback<NXPGetCommunityThreadsResponse> {
                override fun onResponse(result: Result<NXPGetCommunityThreadsResponse>) {
                    result.onSuccess { callback(it, null) }.onFailure {
                        // Any other throwable is wrapped with code -1 and its message, so failures
                        // always reach the caller as an NXPError.
                        callback(null, it as? NXPError ?: NXPError(errorCode = -1, errorText = it.message))
                    }
                }
            },
        )
    }
}
