/*
 * Opens the base plate dialog with plate data fetched from CommunityEndpoints through
 * NXPBasePlate, then taps each recipe button and checks where it leads. The notice and customer
 * center buttons open web pages, and another button opens the account menu dialog. One shows a
 * push setting alert, and the last calls the plate listener and closes the dialog. plateInfo turns
 * the fetched plate into the JSON shape the dialog reads, and click spaces taps one second apart
 * on the looper clock. A second test opens the dialog with no plate info.
 */
package kr.co.callalin.toy.android.ui.baseplate

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.GridLayout
import com.callalin.core.requestpostman.PostmanTestSupport.signIn
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.operate.plate.NXPBasePlate
import com.callalin.npaccount.R
import com.callalin.server.CommunityEndpoints
import com.callalin.server.GameServerStandIn
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog
import java.util.concurrent.TimeUnit

/** The older base plate, opened with a plate the stand-in serves: its recipe buttons route to their screens. */
@RunWith(RobolectricTestRunner::class)
class NXPBasePlateDialogTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Each plate listener call is kept as its recipe code and result.
     */
    private val results = mutableListOf<Pair<String, NXToyResult>>()

    @After
    fun tearDown() = GameServerStandIn.stop()

    /** The plate of the group from the stand-in, as the dialog's plate info (recipe type as code, meta as a map). */
    private fun plateInfo(group: Int): String {
        // The Unconfined dispatcher starts getPlate on the test thread. The loop then drains the
        // main looper until the fetch completes, for up to 500 passes of 10 ms.
        val fetch = CoroutineScope(Dispatchers.Unconfined).async { NXPBasePlate().getPlate(group) }
        repeat(500) {
            // return@repeat ends only the current pass, so once the fetch is done the remaining
            // passes return at once without sleeping.
            if (fetch.isCompleted) return@repeat
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // getCompleted throws if the fetch never finished, and getOrThrow rethrows a failed fetch.
        @Suppress("OPT_IN_USAGE") val plate = fetch.getCompleted().getOrThrow()
        // The recipe type becomes the item code and the meta string is parsed into a map, so the
        // dialog gets the items in its own JSON form.
        return Gson().toJson(mapOf("title" to plate.title, "group" to group, "items" to plate.recipes.map {
            mapOf("code" to it.type, "title" to it.title, "meta" to Gson().fromJson(it.meta, Map::class.java))
        }))
    }

    private fun click(dialog: NXPBasePlateDialog, index: Int) {
        // A second of looper time before each tap keeps the taps apart, and draining after the tap
        // runs what it posted.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        dialog.dialog!!.findViewById<GridLayout>(R.id.baseplate_container)!!.getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun shownPage(): String {
        // The page is the WebView that is the first content child of the latest dialog.
        val web = (ShadowDialog.getLatestDialog() as Dialog).findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        return shadowOf(web as WebView).lastLoadedUrl
    }

    @Test
    fun theRecipeButtonsOpenTheirPagesHandTheGameItsMetaAndClose() {
        GameServerStandIn.start()
        signIn(1, "5151", "token-u")
        CommunityEndpoints.PLATES[5] = mapOf("title" to "Menu", "recipes" to listOf(
            mapOf("type" to "notice", "title" to "Notice", "meta" to ""),
            mapOf("type" to "cc", "title" to "Help", "meta" to ""),
            mapOf("type" to "account", "title" to "Account", "meta" to ""),
            mapOf("type" to "push_sms", "title" to "Push", "meta" to """{"push_label":"Game push","email_label":""}"""),
            mapOf("type" to "meta_js", "title" to "Shop", "meta" to """{"page":"shop"}"""),
        ))
        // The npsn of 77 in the second argument shows up as the query of the customer center page.
        val dialog = NXPBasePlateDialog.newInstance(activity, plateInfo(5), """{"npsn":"77"}""")
        dialog.setPlateListener { code, result -> results.add(code to result) }
        dialog.showDialog(activity, NXPBasePlateDialog.TAG)
        activity.fragmentManager.executePendingTransactions()
        assertEquals(5, dialog.dialog!!.findViewById<GridLayout>(R.id.baseplate_container)!!.childCount)

        click(dialog, 0)
        assertTrue(shownPage(), shownPage().contains("/notice/"))
        click(dialog, 1)
        assertTrue(shownPage(), shownPage().contains("/customer-center/") && shownPage().endsWith("?npsn=77"))

        click(dialog, 2)
        activity.fragmentManager.executePendingTransactions()
        assertTrue(activity.fragmentManager.findFragmentByTag("NXPAccountMenuDialog") is NXPAccountMenuDialog)
        click(dialog, 3)
        val push = ShadowAlertDialog.getLatestAlertDialog()
        // Only the push label is listed, because the e-mail label is empty in the meta.
        assertEquals(listOf("Game push"), (0 until push.listView.adapter.count).map { push.listView.adapter.getItem(it) })

        click(dialog, 4)
        // single fails unless exactly one listener call was made, so only the meta_js button
        // reports to the game.
        val (code, result) = results.single()
        assertEquals("meta_js", code)
        assertEquals(NXToyRequestTag.PlateButtonClick.value, result.requestTag)
        // The result carries the recipe's meta string unchanged.
        assertEquals("""{"page":"shop"}""", (result as kr.co.callalin.npaccount.plate.result.NXToyPlateActionPerformedResult).result)
        activity.fragmentManager.executePendingTransactions()
        // The meta_js tap also closes the plate.
        assertFalse(dialog.isAdded)
    }

    @Test
    fun aMissingPlateInfoOpensAnEmptyPlate() {
        val dialog = NXPBasePlateDialog.newInstance(activity, null, "{}")
        dialog.showDialog(activity, NXPBasePlateDialog.TAG)
        activity.fragmentManager.executePendingTransactions()
        assertTrue(dialog.isAdded)
        assertEquals(0, dialog.dialog!!.findViewById<GridLayout>(R.id.baseplate_container)!!.childCount)
    }
}
