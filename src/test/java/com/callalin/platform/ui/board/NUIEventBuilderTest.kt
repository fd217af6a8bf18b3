package com.callalin.platform.ui.board

import android.app.Activity
import android.os.Looper
import com.callalin.core.requestpostman.PostmanTestSupport.signIn
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.server.GameServerStandIn
import org.junit.Assert.assertEquals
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
class NUIEventBuilderTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = mutableListOf<List<Any?>>()

    /**
     * Project 7, the pre environment and region kr all appear in the page URL that the first test
     * matches.
     */
    private class Info(override val placementSlug: String?) : INUIEventBuilderInfo {
        override val projectId = "7"
        override val isPreEnvironment = true
        override val serverRegion = "kr"
    }

    @Before
    fun setUp() {
        GameServerStandIn.start()
        signIn(1, "5151", "token-u")
    }

    /**
     * Returns null when showEventBuilder refuses to show a page, as for an empty slug or a missing
     * sign-in; those cases reach only the callback.
     */
    private fun show(slug: String?): NUIEventBuilderDialog? {
        NUIEventBuilder.showEventBuilder(activity, Info(slug)) { code, message, metaUrl, payload, opCode ->
            results.add(listOf(code, message, metaUrl, payload, opCode))
        }
        shadowOf(Looper.getMainLooper()).idle()
        return activity.fragmentManager.findFragmentByTag("EventBuilder") as NUIEventBuilderDialog?
    }

    private fun open(dialog: NUIEventBuilderDialog, link: String) {
        // The client must claim the URL; idling then runs whatever the handling posted, such as
        // the callback.
        assertTrue(shadowOf(dialog.webView).webViewClient.shouldOverrideUrlLoading(dialog.webView, link))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun thePlacementPageOpensUntilTheUserAsksNotToSeeItToday() {
        show("")
        assertEquals(listOf(191000, "The event information is not valid.", null, null, 0), results.removeAt(0))

        val dialog = show("summer")!!
        val url = shadowOf(dialog.webView).lastLoadedUrl
        // For project 7 and slug summer, the path ends in /EventBuilder/7/<segment>-pre/summer
        // with serverRegion="kr" as its query.
        assertTrue(url, url.matches(Regex(".*/EventBuilder/7/[^/]+-pre/summer\\?serverRegion=\"kr\"")))
        open(dialog, "eventbuilder://link?type=3&url=game://shop&payload=p1&opCode=2")
        assertEquals(listOf(0, null, "game://shop", "p1", 2), results.removeAt(0))

        // Closing with doNotShowToday=true reports CLOSE_BY_WEB and makes the next show for summer
        // fail with 191001 without a page.
        open(show("summer")!!, "eventbuilder://close?doNotShowToday=true")
        assertEquals(EventBuilderErrorCode.CLOSE_BY_WEB.code, results.removeAt(0)[0])
        show("summer")
        assertEquals(listOf(191001, "You chose not to see this event today.", null, null, 0), results.removeAt(0))
    }

    @Test
    fun errorCodesMapToTheirMessages() {
        val dialog = show("winter")!!
        open(dialog, "eventbuilder://link?type=9&url=x")
        assertEquals(EventBuilderErrorCode.INVALID_LINK_TYPE.code, results.removeAt(0)[0])
        assertEquals(EventBuilderErrorCode.FAILURE_WEB_FRONT, EventBuilderErrorCode.from(123))
        open(show("winter")!!, "eventbuilder://close?errorCode=190003")
        assertEquals(listOf(190003, "Your sign-in could not be confirmed."), results.removeAt(0).take(2))

        signIn(0, "", "")
        show("winter")
        // After signIn(0, "", ""), the call fails with the auth-not-valid code before any page is
        // shown.
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, results.removeAt(0)[0])
    }

    @Test
    fun aRecreatedActivityDropsThePageAndTheCallbackHearsItClosedOnce() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        NUIEventBuilder.showEventBuilder(controller.get(), Info("autumn")) { code, _, _, _, _ -> results.add(listOf(code)) }
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(controller.get().fragmentManager.findFragmentByTag("EventBuilder"))

        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(controller.get().fragmentManager.findFragmentByTag("EventBuilder"))
        // Comparing the whole list proves the callback fired exactly once, with CLOSE_BY_WEB,
        // across the recreation.
        assertEquals(listOf(listOf(EventBuilderErrorCode.CLOSE_BY_WEB.code)), results)
    }
}
