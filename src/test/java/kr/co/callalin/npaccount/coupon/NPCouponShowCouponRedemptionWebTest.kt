/*
 * Checks the coupon redemption page that NPAccount shows in a dialog fragment. show asks for the
 * page, drains the main looper and pending fragment transactions, and then finds the dialog by its
 * tag. The test checks the URL the page loads and feeds the completion URL to the dialog's
 * WebViewClient, which should report success. It then opens the page again and dismisses it, which
 * should report a cancel. Each result is appended to a shared list through the callback, and the
 * test takes results from the front in the order they came.
 */
package kr.co.callalin.npaccount.coupon

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.maplem.module.MapleUnityActivity
import com.callalin.platform.ui.web.NUIWebDialog
import kr.co.callalin.npaccount.NPAccount
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The game opens the coupon redemption page through NPAccount; reaching its completion URL succeeds, closing it cancels. */
@RunWith(RobolectricTestRunner::class)
class NPCouponShowCouponRedemptionWebTest {
    private val activity: Activity = Robolectric.buildActivity(MapleUnityActivity::class.java).setup().get()
    private val results = mutableListOf<NXToyCloseResult>()

    private fun show(): NUIWebDialog {
        NPAccount.getInstance(activity).showCouponRedemptionWeb(activity, NPWebRedeemCouponInfo(characterName = "hero", realmId = "3")) { results.add(it) }
        // Idling runs whatever was posted to the main looper, and executePendingTransactions
        // commits the fragment, so findFragmentByTag can return the dialog rather than null.
        shadowOf(Looper.getMainLooper()).idle()
        activity.fragmentManager.executePendingTransactions()
        return activity.fragmentManager.findFragmentByTag("NUIWebDialog") as NUIWebDialog
    }

    @Test
    fun redemptionPageReportsCompletionAndCancel() {
        val dialog = show()
        val url = shadowOf(dialog.webView).lastLoadedUrl
        assertTrue(url, url.endsWith("/coupon/redeem/web?character_name=hero&realm_id=3"))
        // The completion URL is the loaded URL with its query dropped and /complete appended. For
        // example, a URL ending /coupon/redeem/web?character_name=hero&realm_id=3 becomes one
        // ending /coupon/redeem/web/complete.
        val complete = Uri.parse(url.substringBefore("?") + "/complete")
        // WebResourceRequest is an interface, so an anonymous object describes a main-frame GET
        // for the completion URL. A true return means the client took over this navigation instead
        // of letting the WebView load it.
        assertTrue(dialog.webViewClient.shouldOverrideUrlLoading(dialog.webView, object : WebResourceRequest {
            override fun getUrl() = complete
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }))
        shadowOf(Looper.getMainLooper()).idle()
        // The first result must carry error code 0 and screen name couponWeb. Removing it leaves
        // the list empty for the cancel step.
        assertEquals(listOf(0, "couponWeb"), results.removeAt(0).let { listOf(it.errorCode, it.screenName) })

        // A second dialog is dismissed without ever reaching the completion URL, and that result
        // must carry the user-cancel code.
        show().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(NXToyErrorCode.USER_CANCEL.code, results.removeAt(0).errorCode)
    }
}
