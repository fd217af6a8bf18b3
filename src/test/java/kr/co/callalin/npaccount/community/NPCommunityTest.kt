/*
 * Tests NPCommunity's dialog, its alarm count and the link routing of its web view. setUp signs in
 * and fills CommunityEndpoints: community 11 is mapped to the device country, community 12 to
 * board 5, and maintenance is cleared. The show helper passes three list-backed callbacks (banner
 * clicks, closes, failures) and polls until either a failure arrives or the dialog fragment
 * appears. Each test then reads the outcome from that list or from the dialog.
 */
package kr.co.callalin.npaccount.community

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.PostmanTestSupport.signIn
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.community.NUICommunityDialog
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.server.CommunityEndpoints
import com.callalin.server.GameServerStandIn
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NPCommunityTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val failures = mutableListOf<NXToyResult>()
    private val closes = mutableListOf<NXToyCloseResult>()
    private val bannerClicks = mutableListOf<String>()

    @Before
    fun setUp() {
        GameServerStandIn.start()
        signIn(1, "5151", "token-u")
        CommunityEndpoints.MAINTENANCE = null
        // Community 11 has a TYPE6 home whose first banner is for AOS, which the first test reads
        // back through communityInfo.
        CommunityEndpoints.COMMUNITIES[11L] = mapOf("communityId" to 11, "alias" to "maple", "userTitle" to "Hero",
            "communityHome" to mapOf("communityHomeType" to "TYPE6", "place1" to mapOf("banners" to listOf(mapOf("osType" to "AOS")))))
        CommunityEndpoints.COMMUNITIES[12L] = mapOf("communityId" to 12, "alias" to "maple-global")
        CommunityEndpoints.COUNTRY_COMMUNITY[NUILocaleManager.getCountry().countryCode] = 11L
        CommunityEndpoints.BOARD_COMMUNITY["board:5"] = 12L
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and idling the main looper each round (about 5 s), and
     * returns silently on timeout so the next assertion reports the failure.
     */
    private fun await(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun show(meta: Map<String, String>): NUICommunityDialog? {
        NPCommunity.showCommunity(activity, meta, { bannerClicks.add(it) }, { closes.add(it) }, { failures.add(it) })
        await { failures.isNotEmpty() || activity.fragmentManager.findFragmentByTag(NUICommunityDialog.TAG) != null }
        // Returns null when showing failed, since then no fragment is added under the dialog's
        // tag.
        return activity.fragmentManager.findFragmentByTag(NUICommunityDialog.TAG) as NUICommunityDialog?
    }

    private fun close(dialog: NUICommunityDialog) {
        // Idling after dismiss lets the close callback run before the caller checks closes.
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsTheServiceCommunityOrTheOneOfABoardAndClosesToTheGame() {
        val dialog = show(emptyMap())!!
        assertEquals("maple", dialog.communityInfo.alias)
        assertEquals("AOS", dialog.communityInfo.communityHome!!.place1!!.banners!![0].osType)
        assertTrue(shadowOf(dialog.webView).lastLoadedUrl.endsWith("/Community/maple/home"))
        close(dialog)
        // Exactly one close is heard, and it names the dialog's tag as its screen.
        assertEquals(NUICommunityDialog.TAG, closes.single().screenName)

        val board = show(mapOf("boardId" to "5"))!!
        assertEquals(12L, board.communityInfo.communityId)
        close(board)
        show(mapOf("threadId" to "9"))
        // A threadId alone gives COMMUNITY_NOT_AVAILABLE plus 4, and a key the call does not
        // accept gives COMMUNITY_INVALID_PARAMETER.
        assertEquals(NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.code + 4, failures.removeAt(0).errorCode)
        show(mapOf("other" to "1"))
        assertEquals(NXToyErrorCode.COMMUNITY_INVALID_PARAMETER.code, failures.removeAt(0).errorCode)
        // Signing in with empty values makes the next show fail with TOYSERVER_AUTH_NOT_VALID.
        signIn(0, "", "")
        show(emptyMap())
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, failures.removeAt(0).errorCode)
    }

    @Test
    fun aCommunityInMaintenanceShowsItsTimesInThreeZones() {
        CommunityEndpoints.MAINTENANCE = mapOf("startDate" to "2026.01.02 09:00", "endDate" to "2026.01.02 11:00", "content" to "Server work")
        val dialog = show(emptyMap())!!
        // The maintenance times are shown in KST, then 17 hours earlier as PST and 14 hours
        // earlier as EST, followed by a blank line and the content.
        assertEquals("[KST] 2026.01.02 09:00 - 2026.01.02 11:00\n[PST] 2026.01.01 16:00 - 2026.01.01 18:00\n" +
            "[EST] 2026.01.01 19:00 - 2026.01.01 21:00\n\nServer work", dialog.maintenanceText)
    }

    @Test
    fun aRecreatedActivityDropsTheCommunityAndTheGameHearsItClosedOnce() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        NPCommunity.showCommunity(controller.get(), emptyMap(), { bannerClicks.add(it) }, { closes.add(it) }, { failures.add(it) })
        await { controller.get().fragmentManager.findFragmentByTag(NUICommunityDialog.TAG) != null }
        // Recreating the activity leaves no dialog in the new instance, and the game is told of
        // exactly one close.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(controller.get().fragmentManager.findFragmentByTag(NUICommunityDialog.TAG))
        assertEquals(NUICommunityDialog.TAG, closes.single().screenName)
    }

    private fun alarm(): NXPCommunityAlarmInfoResult {
        var result: NXPCommunityAlarmInfoResult? = null
        NPCommunity.getCommunityAlarmInfo(activity) { result = it }
        await { result != null }
        // assertNotNull reports a poll that timed out before the !! unwraps the result.
        return assertNotNull(result).let { result!! }
    }

    @Test
    fun theAlarmCountIsTheCommunitysNewRecords() {
        CommunityEndpoints.NEW_RECORDS.clear()
        // With no new-record entry the sender is not found, giving BOARA_NOT_FOUND_SENDER.
        assertEquals(NXToyErrorCode.BOARA_NOT_FOUND_SENDER.code, alarm().errorCode)
        // The key is the configured sender prefix plus 11, the community mapped to the device
        // country.
        CommunityEndpoints.NEW_RECORDS[NXPApplicationConfigManager.getInstance().boaraSenderIdPrefix + "11"] = 3
        alarm().let {
            assertEquals(0, it.errorCode)
            assertEquals(3, it.result.newRecordNum)
        }
    }

    /** The community web view's link routing: the community's own pages and tabs, the game's banners, a browser. */
    @Test
    fun linksOfTheCommunityPagesAreRoutedByTheCommunityWebView() {
        val dialog = show(emptyMap())!!
        val webView = dialog.webView!!
        // Builds a main-frame GET with a user gesture and passes it to the client's
        // shouldOverrideUrlLoading; true means the client handled the link itself.
        fun follow(url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })

        // A board link is rewritten to the web view's own Community/maple path, with the encoded
        // space re-encoded as a plus sign.
        assertTrue(follow("https://community.example/maple/board?tag=new%20items"))
        assertTrue(shadowOf(webView).lastLoadedUrl.endsWith("/Community/maple/board?tag=new+items"))
        // The main page is routed to the community's home page.
        assertTrue(follow("https://community.example/maple/main"))
        assertTrue(shadowOf(webView).lastLoadedUrl.endsWith("/Community/maple/home"))
        // The SDK login path returns false, leaving the web view to load it.
        assertFalse(follow("https://community.example/sdk/login"))
        // A link in the banner scheme is consumed, and its data parameter is passed to the banner
        // callback.
        assertTrue(follow("community://banner?data=event-7"))
        assertEquals(listOf("event-7"), bannerClicks)
        // A link to any other host is handled by starting an activity with that URL.
        assertTrue(follow("https://news.example/article/1"))
        assertEquals("https://news.example/article/1", shadowOf(activity).nextStartedActivity.dataString)
    }
}
