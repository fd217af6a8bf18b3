/*
 * Robolectric tests that open the community through NPCommunity.showCommunity, after
 * GameServerStandIn.start() and signIn, with community 21 registered for the device's country.
 * setUp seeds that community's TYPE4 home with one META banner, one BOARD banner and six threads,
 * and it resets the shared maintenance notice. show() polls until the NXPCommunityDialog fragment
 * exists and returns its decor view. The tests then click through tabs, banners and thread pages.
 * Banner clicks and close results are gathered in the two lists for the assertions.
 */
package kr.co.callalin.toy.android.ui.board

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.requestpostman.PostmanTestSupport.signIn
import com.callalin.npaccount.R
import com.callalin.server.CommunityEndpoints
import com.callalin.server.GameServerStandIn
import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.community.NPCommunity
import kr.co.callalin.toy.android.ui.common.view.NXPTabBar
import kr.co.callalin.toy.android.ui.web.NXPWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NXPCommunityDialogTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh Activity and empty lists.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val bannerClicks = mutableListOf<String>()
    private val closes = mutableListOf<NXToyCloseResult>()

    private fun banner(title: String, linkType: String, linkValue: String) = mapOf("osType" to "AOS", "title" to title,
        "linkType" to linkType, "linkValue" to linkValue, "verticalImageUrl" to "http://localhost/$title.png")

    @Before
    fun setUp() {
        GameServerStandIn.start()
        signIn(1, "5151", "token-u")
        // MAINTENANCE is shared static state that one test sets, so each test starts with it
        // cleared.
        CommunityEndpoints.MAINTENANCE = null
        // Six threads give two pages at four per page: threads 1 to 4, then 5 and 6.
        val threads = (1..6).map { mapOf("threadId" to it, "title" to "thread $it", "boardTitle" to "News", "createDate" to "1796119200") }
        CommunityEndpoints.COMMUNITIES[21L] = mapOf("communityId" to 21, "communityHome" to mapOf("communityHomeType" to "TYPE4",
            "place1" to mapOf("banners" to listOf(banner("event", "META", "meta-1"))),
            "place2" to mapOf("banners" to listOf(banner("guide", "BOARD", "5"))),
            "place3" to mapOf("threads" to threads)))
        // Keyed by the device locale's country code, so showCommunity resolves community 21 for
        // this device.
        CommunityEndpoints.COUNTRY_COMMUNITY[NXToyLocaleManager.getInstance(activity).country.countryCode] = 21L
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(meta: Map<String, String> = emptyMap()): View {
        // as the game asks: the TYPE4 home goes on to the SDK's community dialog
        NPCommunity.showCommunity(activity, meta, { bannerClicks.add(it) }, { closes.add(it) }, null)
        // Polls up to 500 times with a 10 ms sleep (about 5 s), idling between sleeps so results
        // that arrive off the main thread get delivered; once the fragment is found, the remaining
        // iterations do nothing.
        repeat(500) {
            if (activity.fragmentManager.findFragmentByTag(NXPCommunityDialog.TAG) != null) return@repeat
            Thread.sleep(10)
            idle()
        }
        idle()
        // The cast throws if the dialog never appeared within the polling window.
        val dialog = activity.fragmentManager.findFragmentByTag(NXPCommunityDialog.TAG) as NXPCommunityDialog
        return dialog.dialog!!.window!!.decorView
    }

    /**
     * The !! turns a missing view into an immediate NullPointerException rather than a later null.
     */
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    /**
     * Only rows the RecyclerView has already laid out have a view holder; any other position fails
     * through the !!.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    /** The selected tab's content: the one child of the content area that shows. */
    private fun shownContent(root: View): View {
        val content = root.find<ViewGroup>(R.id.communityContent)
        // single() fails if no child, or more than one child, is visible, so this also checks that
        // tabs hide each other's pages.
        return (0 until content.childCount).map { content.getChildAt(it) }.single { it.visibility == View.VISIBLE }
    }

    @Test
    fun tabsShowTheirPagesAndAMetaBannerGoesToTheGame() {
        val root = show()
        val tabBar = root.find<NXPTabBar>(R.id.communityTabBar)
        // The TYPE4 home's dialog is expected to have four tabs.
        assertEquals(4, tabBar.childCount)

        // The tab at index 1 shows a web page whose URL contains /sdk/board_main?.
        tabBar.getChildAt(1).performClick()
        idle()
        assertTrue(shadowOf((shownContent(root) as NXPWebView).webView).lastLoadedUrl.contains("/sdk/board_main?"))

        tabBar.getChildAt(0).performClick()
        idle()
        val home = root.find<RecyclerView>(R.id.homeRecyclerView)
        // Row 0 holds the main banners, whose first entry is the META banner. Clicking it hands
        // linkValue "meta-1" to the game callback, closes the dialog with screen name "community"
        // and removes the fragment.
        home.row(0).find<RecyclerView>(R.id.mainBannerRecyclerview).getChildAt(0).performClick()
        idle()
        assertEquals(listOf("meta-1"), bannerClicks)
        assertEquals("community", closes.single().screenName)
        assertNull(activity.fragmentManager.findFragmentByTag(NXPCommunityDialog.TAG))
    }

    @Test
    fun aBoardMetaOpensTheBoardBeforeItsTabWasOpened() {
        // Maps the board meta key "board:55" to community 21, so a boardId meta finds this
        // community.
        CommunityEndpoints.BOARD_COMMUNITY["board:55"] = 21L
        val root = show(mapOf("boardId" to "55"))
        // The dialog opens straight on the BOARD tab, and that tab's web view loads board=55
        // without any tab click.
        assertEquals(NXPCommunityDialog.NXPCommunityTab.BOARD, root.find<NXPTabBar>(R.id.communityTabBar).selectedTab)
        assertTrue(shadowOf((shownContent(root) as NXPWebView).webView).lastLoadedUrl.contains("board=55"))
    }

    @Test
    fun aBoardMetaInMaintenanceShowsTheMaintenanceNotice() {
        // With a maintenance notice set, the board meta leads to a dialog whose tab bar has no
        // tabs.
        CommunityEndpoints.MAINTENANCE = mapOf("startDate" to "2026.01.02 09:00", "endDate" to "2026.01.02 11:00", "content" to "Server work")
        CommunityEndpoints.BOARD_COMMUNITY["board:55"] = 21L
        try {
            assertEquals(0, show(mapOf("boardId" to "55")).find<NXPTabBar>(R.id.communityTabBar).childCount)
        } finally {
            // Cleared in finally so the notice cannot leak if the assertion throws.
            CommunityEndpoints.MAINTENANCE = null
        }
    }

    @Test
    fun theType4HomeShowsItsBannersAndPagesItsThreadsFourAtATime() {
        val home = show().find<RecyclerView>(R.id.homeRecyclerView)
        // coerceAtMost(1) turns any positive item count into 1, so this only asserts that row 1's
        // sub-banner list is not empty.
        assertEquals(1, home.row(1).find<RecyclerView>(R.id.subBannerView).adapter!!.itemCount.coerceAtMost(1))
        // Row 3 holds the thread list and row 2 holds its paging controls.
        val threads = home.row(3).find<RecyclerView>(R.id.threadListRecyclerview)
        fun titles() = (0 until threads.childCount).map { threads.getChildAt(it).find<TextView>(R.id.threadTitle).text.toString() }
        assertEquals(listOf("thread 1", "thread 2", "thread 3", "thread 4"), titles())
        // Six threads at four per page give a last page of 2.
        assertEquals("2", home.row(2).find<TextView>(R.id.lastPageText).text.toString())

        home.row(2).find<View>(R.id.nextButton).performClick()
        idle()
        assertEquals("2", home.row(2).find<TextView>(R.id.pageText).text.toString())
        // Page 2 shows the two threads left over after the first four.
        assertEquals(listOf("thread 5", "thread 6"), titles())
    }

    @Test
    fun theType4HomeWithNoThreadsStaysOnItsFirstPage() {
        val homeWithThreads = CommunityEndpoints.COMMUNITIES[21L]!!["communityHome"] as Map<*, *>
        // Map plus pair replaces only place3, with an empty thread list, and keeps both banner
        // places.
        CommunityEndpoints.COMMUNITIES[21L] = mapOf("communityId" to 21, "communityHome" to homeWithThreads + ("place3" to mapOf("threads" to emptyList<Any>())))
        val home = show().find<RecyclerView>(R.id.homeRecyclerView)
        home.row(2).find<View>(R.id.nextButton).performClick()
        idle()
        // With no threads the next button leaves the page at 1.
        assertEquals("1", home.row(2).find<TextView>(R.id.pageText).text.toString())
    }
}
