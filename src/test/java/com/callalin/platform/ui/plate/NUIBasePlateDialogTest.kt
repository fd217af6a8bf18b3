/*
 * Shows NUIBasePlateDialog for plate group 3, whose two recipes are an account deletion and a shop
 * entry, with a filter that drops account deletions. show waits until the dialog has recipes or
 * has reported an error. The test then clicks the shop button and asks for group 9, which has no
 * plate entry.
 */
package com.callalin.platform.ui.plate

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import com.callalin.core.requestpostman.PostmanTestSupport.signIn
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.plate.model.NUIRecipe
import com.callalin.platform.ui.plate.view.NUIBasePlateDialog
import com.callalin.server.CommunityEndpoints
import com.callalin.server.GameServerStandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NUIBasePlateDialogTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val clicks = mutableListOf<NUIRecipe>()
    private val errors = mutableListOf<NUIError>()

    @Before
    fun setUp() {
        GameServerStandIn.start()
        signIn(1, "5151", "token-u")
        CommunityEndpoints.PLATES[3] = mapOf("title" to "Menu", "recipes" to listOf(
            mapOf("type" to NUIRecipe.TYPE_KRPC_ACCOUNT_DELETION, "title" to "Delete account", "meta" to ""),
            mapOf("type" to "shop", "title" to "Shop", "meta" to "game://shop"),
        ))
    }

    private fun show(group: Int): NUIBasePlateDialog {
        val dialog = NUIBasePlateDialog.newInstance(activity, group).apply {
            // Only recipes that pass this filter are shown, so group 3 shows just the shop entry.
            setRecipeFilter { it !is NUIRecipe.KRPCAccountDeletion }
            setOnClickListener { clicks.add(it) }
            setOnErrorListener { errors.add(it) }
            showDialog(this@NUIBasePlateDialogTest.activity, "BasePlateDialog")
        }
        // repeat is inline, so return here leaves show itself; the loop waits for up to 300 passes
        // of 10 ms.
        repeat(300) {
            if (dialog.recipes.isNotEmpty() || errors.isNotEmpty()) return dialog
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return dialog
    }

    @Test
    fun thePlateShowsTheRecipesItsFilterLetsThroughAndHandsTheClickedOneOn() {
        val dialog = show(3)
        assertEquals(listOf("shop"), dialog.recipes.map { it.code })
        val buttons = (dialog.view as LinearLayout)
        (buttons.getChildAt(1) as Button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("game://shop", clicks.single().meta)

        show(9)
        // The error listener must get exactly one error, with code 404, for a group that has no
        // entry in PLATES.
        assertEquals(404, errors.single().code)
    }
}
