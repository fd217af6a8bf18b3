/*
 * Opens the consent list dialog with one switch row and one link row. It flips the switch and
 * checks that the agreement reaches the server for that placement code, then taps the link and
 * checks the browser intent. Last, it closes the dialog. The list is measured and laid out by hand
 * once its adapter is set, because the RecyclerView has no row views to read until then.
 */
package kr.co.callalin.toy.android.ui.board

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.npaccount.R
import com.callalin.server.GameServerStandIn
import kr.co.callalin.npaccount.board.NXBoardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NUIUserConsentListDialogTest {
    @Before
    fun setUp() {
        GameServerStandIn.start()
        NXToySessionManager.getInstance().onUpdateSession(NXToySession(userId = "4004", nptoken = "token-4004"))
    }

    @After
    fun tearDown() = GameServerStandIn.stop()

    /**
     * Unlike the waits in the other files, return here leaves the whole function. After 3000
     * passes of about 10 ms it returns without failing, which leaves the check to the caller.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(3000) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun switchRowsLoadAndSendTheirStateAndLinkRowsOpenTheBrowser() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = NUIUserConsentListDialog.newInstance(activity, "Additional consents", """[
            {"buttonType":2,"subtitle":"Night ads","placementCode":"pc-night"},
            {"buttonType":3,"buttonName":"Policy","subtitle":"Privacy","externalLink":"https://example.org/policy"}]""")
        dialog.showDialog(activity, "consentList")
        shadowOf(Looper.getMainLooper()).idle()
        val root = dialog.dialog.window!!.decorView
        val list = root.findViewById<RecyclerView>(R.id.recyclerViewConsentList)!!
        idleUntil { list.adapter != null }
        // Exact 480 by 800 specs give the list a size, so layout creates the visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)

        assertEquals("Additional consents", root.findViewById<TextView>(R.id.title)!!.text.toString())
        val switchRow = list.getChildAt(0)
        assertEquals("Night ads", switchRow.findViewById<TextView>(R.id.subTitleView)!!.text.toString())
        val switch = switchRow.findViewById<CompoundButton>(R.id.switchUserAgreement)!!
        assertTrue(switch.isEnabled)
        assertFalse(switch.isChecked)

        switch.performClick()
        // The dialog's own list entry turning to agreement 1 marks the end of the request.
        idleUntil { dialog.userConsentInfoList[0].agreement == 1 }
        // -1 is outside the agreement values, so the wait below ends only when the query answers.
        var agreement = -1
        NXBoardManager.getInstance().getUserConsentState(activity, "pc-night") { agreement = it.result.agreementStatus }
        idleUntil { agreement != -1 }
        assertEquals(1, agreement)

        list.getChildAt(1).findViewById<TextView>(R.id.tvExternalLink)!!.performClick()
        // The link row starts an ACTION_VIEW activity with its URL, read here from the shadow
        // application.
        val opened = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/policy", opened.dataString)

        root.findViewById<View>(R.id.closeBtn)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
    }
}
