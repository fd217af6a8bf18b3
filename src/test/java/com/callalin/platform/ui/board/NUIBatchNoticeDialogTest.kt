/*
 * Opens the batch notice the way a game does: a plate whose only recipe has type batch_notice is
 * shown through showPlate, and its button is clicked. The notice dialog must then load the
 * batch-notice URI with a light colour system and keep its own page inside the WebView. It must
 * send other links to NUIWeb and close from its close button. shown idles the main looper and
 * flushes fragment transactions before looking up a dialog by tag, so a null result means the
 * dialog is gone.
 */
package com.callalin.platform.ui.board

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.widget.Button
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.callalin.core.requestpostman.PostmanTestSupport.signIn
import com.callalin.platform.ui.plate.view.NUIBasePlateDialog
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.server.CommunityEndpoints
import com.callalin.server.GameServerStandIn
import kr.co.callalin.npaccount.listener.NPPlateListener
import kr.co.callalin.npaccount.plate.showPlate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The batch notice as the base plate's batch_notice recipe opens it. */
@RunWith(RobolectricTestRunner::class)
class NUIBatchNoticeDialogTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val gameClicks = mutableListOf<String>()

    private fun <T> shown(tag: String): T? {
        shadowOf(Looper.getMainLooper()).idle()
        activity.fragmentManager.executePendingTransactions()
        @Suppress("UNCHECKED_CAST")
        return activity.fragmentManager.findFragmentByTag(tag) as T?
    }

    /**
     * Returns what the notice's WebViewClient decides for a user-tapped, main-frame link: false
     * keeps the link in the notice's WebView, and true means it was handled elsewhere.
     */
    private fun follow(dialog: NUIBatchNoticeDialog, url: String): Boolean {
        val webView = dialog.currentWebView.webView
        return shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
    }

    @Test
    fun theBatchNoticeRecipeOpensTheNoticeWhoseLinksOpenInTheWebPage() {
        GameServerStandIn.start()
        signIn(1, "5151", "token-u")
        CommunityEndpoints.PLATES[4] = mapOf("title" to "Menu", "recipes" to listOf(
            mapOf("type" to "batch_notice", "title" to "Notices", "meta" to "")))
        showPlate(activity, 4, emptyMap(), object : NPPlateListener {
            override fun onClick(meta: String, group: Int, params: Map<String, Any>) { gameClicks.add(meta) }
            override fun onDismiss() {}
            override fun onError(errorCode: Int, errorText: String) {}
        })
        val plate = shown<NUIBasePlateDialog>("BasePlateDialog")!!
        // return@repeat ends only the current pass, so once the recipes are in, the remaining
        // passes check and skip without sleeping.
        repeat(300) {
            if (plate.recipes.isNotEmpty()) return@repeat
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        ((plate.view as LinearLayout).getChildAt(1) as Button).performClick()

        val notice = shown<NUIBatchNoticeDialog>("BatchNoticeDialog")!!
        // A batch_notice recipe is handled by the platform, so it must not reach the game's
        // onClick.
        assertTrue(gameClicks.isEmpty())
        // The batch-notice URI with colorSystem=light appended is the exact URL the notice must
        // have loaded.
        val page = NUIOperate.getBatchNoticeUri().buildUpon().appendQueryParameter("colorSystem", "light").build().toString()
        assertEquals(page, shadowOf(notice.currentWebView.webView).lastLoadedUrl)
        val box = notice.view!!.findViewById<android.view.View>(com.callalin.platform.ui.R.id.root_view)
        assertEquals("324 : 553", (box!!.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio)

        assertFalse(follow(notice, page))
        // An outside link is overridden and must open in an NUIWebDialog that loads that same URL.
        assertTrue(follow(notice, "https://notice.example/event/7"))
        val web = shown<NUIWebDialog>(NUIWeb.TAG)!!
        assertEquals("https://notice.example/event/7", shadowOf(web.webView).lastLoadedUrl)
        NUIWeb.closeWeb(activity)
        assertNull(shown<NUIWebDialog>(NUIWeb.TAG))

        notice.view!!.findViewById<android.view.View>(com.callalin.platform.ui.R.id.btn_close)!!.performClick()
        assertNull(shown<NUIBatchNoticeDialog>("BatchNoticeDialog"))
    }
}
