/*
 * Shows the user consent dialog from its JSON description and checks that its title and button
 * labels come from contents_info. It then taps the positive button and reads the consent state
 * back from GameServerStandIn for the same placement. Results from both the dialog listener and
 * NXBoardManager go into one list in order, and awaitResults waits for the expected count.
 */
package kr.co.callalin.toy.android.ui.board

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.npaccount.R
import com.callalin.server.GameServerStandIn
import kr.co.callalin.npaccount.board.NXBoardManager
import kr.co.callalin.npaccount.board.result.NXPUserConsentStateResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NUIUserConsentDialogTest {
    private val results = mutableListOf<NXPUserConsentStateResult>()

    @Before
    fun setUp() {
        GameServerStandIn.start()
        // A session with a user id and token is set directly, so the consent requests carry that
        // user.
        NXToySessionManager.getInstance().onUpdateSession(NXToySession(userId = "3003", nptoken = "token-3003"))
    }

    @After
    fun tearDown() = GameServerStandIn.stop()

    private fun awaitResults(count: Int) {
        // Runs up to 3000 passes of a looper drain and a 10 ms sleep. return@repeat only skips the
        // rest of a pass, and the count is asserted exactly afterwards.
        repeat(3000) {
            if (results.size >= count) return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(count, results.size)
    }

    @Test
    fun agreeingSendsTheConsentAndTheStateReadsBackAgreed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = NUIUserConsentDialog.newInstance(activity, """{"placement_code":"pc-ad","button_type":"2",
            "contents_info":{"title":"Ads","contents":"May we?","confirm_button_name":"Agree","cancel_button_name":"Later"}}""")
        dialog.resultListener = kr.co.callalin.npaccount.listener.NXPUserConsentStateListener { results += it }
        dialog.showDialog(activity, NUIUserConsentDialog.TAG)
        shadowOf(Looper.getMainLooper()).idle()

        val root = dialog.dialog.window!!.decorView
        assertEquals("Ads", root.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        assertEquals("Later", root.findViewById<TextView>(R.id.btnNegative)!!.text.toString())
        assertEquals("Agree", root.findViewById<TextView>(R.id.btnPositive)!!.text.toString())

        root.findViewById<TextView>(R.id.btnPositive)!!.performClick()
        awaitResults(1)
        assertEquals(0, results[0].errorCode)
        // Agreeing records agreementStatus 1 and dismisses the dialog.
        assertEquals(1, results[0].result.agreementStatus)
        assertFalse(dialog.isAdded)

        // Reading the state for pc-ad afterwards expects the server to have kept the agreement.
        NXBoardManager.getInstance().getUserConsentState(activity, "pc-ad") { results += it }
        awaitResults(2)
        assertEquals(1, results[1].result.agreementStatus)
    }
}
