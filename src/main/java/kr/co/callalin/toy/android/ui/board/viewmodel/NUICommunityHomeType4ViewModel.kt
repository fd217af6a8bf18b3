/*
 * Holds the state behind the type-4 community home list: banners, home threads, an optional
 * sub-board and local paging. Home threads are shown four per page, with a 1-based currentPage.
 * While subBoardId is positive, most thread getters switch to subBoardThreads. The observable
 * fields let bound layouts react to changes. communityHome is lateinit, so
 * setListWithCommunityHome must run before any getter that reads it.
 */
package kr.co.callalin.toy.android.ui.board.viewmodel

import android.content.res.Configuration
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableInt
import androidx.databinding.ObservableList
import com.google.gson.reflect.TypeToken
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.core_ktx.core.networking.rpcs.community.model.NXPCommunityThread
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import kotlin.math.min
import kotlin.math.roundToInt
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityBannerListener
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityLinkHandler
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityThreadListener

class NUICommunityHomeType4ViewModel {

    lateinit var communityHome: NXToyCommunityHome
    /**
     * The getter maps a stored null, such as a missing boardTitle, to an empty string.
     */
    var subBoardTitle: String? = ""
        get() = field ?: ""
    /**
     * Zero means no sub-board is selected.
     */
    val subBoardId = ObservableInt(0)
    val subBoardThreads: ObservableList<NXPCommunityThread> = ObservableArrayList()
    var onBannerClickListener: NXPCommunityBannerListener? = null
    var onThreadClickListener: NXPCommunityThreadListener? = null
    var linkHandler: NXPCommunityLinkHandler? = null
    val orientation = ObservableInt(Configuration.ORIENTATION_UNDEFINED)
    /**
     * Starts at 330 dp converted by dpToPx and rounded to whole pixels.
     */
    val mainBannerWidth = ObservableInt(BANNER_WIDTH_DP.dpToPx().roundToInt())
    /**
     * The button handlers keep this between 1 and getLastPage, except that it stays at 1 when
     * there are no threads.
     */
    val currentPage = ObservableInt(CURRENT_PAGE_INIT)

    fun setListWithCommunityHome(communityHome: NXToyCommunityHome) {
        this.communityHome = communityHome
    }

    /**
     * Any orientation other than portrait, including undefined, gets the landscape count of 2.
     */
    fun getMainBannerCount(): Int {
        return if (orientation.get() == Configuration.ORIENTATION_PORTRAIT) {
            MAIN_BANNER_PORTRAIT_COUNT
        } else {
            MAIN_BANNER_LANDSCAPE_COUNT
        }
    }

    /**
     * Returns false when place1 or its banner list is null, so only a present but empty list
     * counts as empty.
     */
    fun isMainBannerEmpty(): Boolean {
        return communityHome.place1?.banners?.isEmpty() ?: false
    }

    fun getSubBannerCount(): Int {
        return SUB_BANNER_COUNT
    }

    /**
     * Landscape uses 4 spans, and every other orientation reuses the value 2.
     */
    fun getSubBannerSpanCount(): Int {
        return if (orientation.get() == Configuration.ORIENTATION_LANDSCAPE) {
            SUB_BANNER_COUNT
        } else {
            MAIN_BANNER_LANDSCAPE_COUNT
        }
    }

    fun isThreadEmpty(): Boolean {
        return if (subBoardId.get() > 0) {
            subBoardThreads.isEmpty()
        } else {
            communityHome.place3.threads.size <= 0
        }
    }

    /**
     * Ceiling division: 9 threads give 9/4 = 2 plus 1 for the remainder, so 3 pages. Exactly 8
     * give 2, and 0 give 0. A sub-board always has a single page.
     */
    fun getLastPage(): Int {
        return if (subBoardId.get() > 0) {
            CURRENT_PAGE_INIT
        } else {
            (communityHome.place3.threads.size / THREAD_COUNT_PER_PAGE) + if ((communityHome.place3.threads.size % THREAD_COUNT_PER_PAGE) > 0) CURRENT_PAGE_INIT else 0
        }
    }

    /**
     * Counts the threads left from the current page's start, capped at 4. For example, 9 threads
     * on page 3 give min(4, 9 - 8) = 1.
     */
    fun getCurrentPageThreadSize(): Int {
        return if (subBoardId.get() > 0) {
            subBoardThreads.size
        } else {
            min(THREAD_COUNT_PER_PAGE, communityHome.place3.threads.size - ((currentPage.get() - CURRENT_PAGE_INIT) * THREAD_COUNT_PER_PAGE))
        }
    }

    fun onBannerClick(banner: NXToyCommunityBanner) {
        onBannerClickListener?.onClickBanner(banner)
    }

    fun onPreviousPageButtonClick() {
        val currentSubBoardCurrentPage = currentPage.get()
        if (currentSubBoardCurrentPage != CURRENT_PAGE_INIT) {
            currentPage.set(currentSubBoardCurrentPage - 1)
        }
    }

    /**
     * With 0 home threads the last page is 0, so the page never advances.
     */
    fun onNextPageButtonClick() {
        val currentSubBoardCurrentPage = currentPage.get()
        if (currentSubBoardCurrentPage < getLastPage()) {
            currentPage.set(currentSubBoardCurrentPage + 1)
        }
    }

    /**
     * Setting subBoardId to 0 switches the thread getters back to home threads, and paging
     * restarts at page 1.
     */
    fun resetSubBoard() {
        currentPage.set(CURRENT_PAGE_INIT)
        subBoardTitle = ""
        subBoardId.set(0)
        subBoardThreads.clear()
    }

    /**
     * Converts the network thread into the SDK thread type with a JSON round trip, so a field
     * carries over only where both types share its JSON name. The !! throws if the conversion
     * returns null.
     */
    fun onThreadClick(thread: NXPCommunityThread) {
        val json = NXPJsonUtil.toJsonString(thread)
        val toyCommunityThread = NXPJsonUtil.fromObject<NXToyCommunityThread>(
            json,
            TypeToken.getParameterized(NXToyCommunityThread::class.java).type
        )!!
        onThreadClickListener?.onClickThread(toyCommunityThread)
    }

    /**
     * Opens the board list for the current subBoardId, and nothing happens when no handler is set.
     */
    fun goBoard() {
        linkHandler?.handlePage(
            "/sdk/board_list?",
            hashMapOf<String, Any>("board" to subBoardId.get())
        )
    }

    /**
     * Wraps position modulo the banner count, so position 5 with 3 banners reads index 2.
     */
    fun getMainBanner(position: Int): NXToyCommunityBanner? {
        val banner = communityHome.place1.banners
        if (banner.isEmpty()) {
            return null
        }

        // banner가 1개인 경우도 동작해야함
        val adjustedPosition = position % banner.size

        return banner[adjustedPosition]
    }

    fun getSubBanner(index: Int): NXToyCommunityBanner? {
        val banners = communityHome.place2.banners

        // banners가 4개 미만일 경우 대비하여 안전하게 접근
        return banners.getOrNull(index)
    }

    /**
     * Picks sub-board threads by list size rather than by subBoardId, unlike the other getters.
     * Home threads are offset by the page start, so page 2, position 1 reads index 5.
     */
    fun getThread(position: Int): NXPCommunityThread {
        return if (subBoardThreads.size > 0) {
            subBoardThreads[position]
        } else {
            val adjustedPosition = ((currentPage.get() - CURRENT_PAGE_INIT) * THREAD_COUNT_PER_PAGE) + position
            communityHome.place3.threads[adjustedPosition]
        }
    }

    companion object {

        private const val BANNER_WIDTH_DP = 330.0f // 배너 이미지 dp 고정 값
        const val MAIN_BANNER_LANDSCAPE_COUNT = 2
        const val MAIN_BANNER_PORTRAIT_COUNT = 1
        const val SUB_BANNER_COUNT = 4
        const val THREAD_COUNT_PER_PAGE = 4
        /**
         * Page numbers are 1-based. This value also serves as a sub-board's only page and as the
         * +1 in the last-page ceiling.
         */
        private const val CURRENT_PAGE_INIT = 1
    }
}
