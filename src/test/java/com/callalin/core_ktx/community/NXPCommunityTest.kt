/*
 * Fetches a board's threads through NXPCommunity.fetchThreads from GameServerStandIn and checks
 * both a board that has threads and one that was never registered. The fetch helper turns the
 * asynchronous callback into a return value, so each call blocks until the callback has run or the
 * wait runs out.
 */
package com.callalin.core_ktx.community

import android.os.Looper
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityThreadsResponse
import com.callalin.server.CommunityEndpoints
import com.callalin.server.GameServerStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sub-board threads that the community home's tab banners show (NXPCommunityManager.fetchThreads). */
@RunWith(RobolectricTestRunner::class)
class NXPCommunityTest {
    private fun fetch(boardId: Long): Pair<NXPGetCommunityThreadsResponse?, NXPError?> {
        var answer: Pair<NXPGetCommunityThreadsResponse?, NXPError?>? = null
        NXPCommunity.fetchThreads(boardId) { response, error -> answer = response to error }
        // Polls up to 500 times, sleeping 10 ms and then idling the main looper so that a posted
        // callback can run, which gives about five seconds; if no callback came, the final
        // answer!! throws.
        repeat(500) {
            if (answer != null) return answer!!
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return answer!!
    }

    @Test
    fun aBoardsThreadsComeWithItsTitleAndAnUnknownBoardIsAnError() {
        GameServerStandIn.start()
        // Board 21 is registered with one thread and a board title, while board 22 never is, and
        // the test expects that fetch to come back as an NXPError with code 404.
        CommunityEndpoints.BOARD_THREADS[21L] = mapOf("boardTitle" to "Guides",
            "threads" to listOf(mapOf("threadId" to 5, "title" to "Start here", "user" to mapOf("nickname" to "Ann"))))
        val (response, error) = fetch(21)
        assertNull(error)
        assertEquals("Guides", response!!.boardTitle)
        assertEquals("Ann", response.threads.single().user!!.nickname)
        assertEquals(404, fetch(22).second!!.errorCode)
    }
}
