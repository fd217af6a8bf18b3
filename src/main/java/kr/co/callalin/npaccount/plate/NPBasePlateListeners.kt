@file:JvmName("NPBasePlate")
@file:JvmMultifileClass

package kr.co.callalin.npaccount.plate

import android.app.Activity
import com.callalin.platform.ui.board.NUIBatchNoticeDialog
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.plate.NUIBasePlateLogger
import com.callalin.platform.ui.plate.model.NUIRecipe
import com.callalin.platform.ui.plate.view.NUIBasePlateDialog
import kr.co.callalin.npaccount.listener.NPPlateListener
import kr.co.callalin.npaccount.stats.NXLog

/** The base plate's logs go to NXLog as "BasePlate" logs. */
internal class NPBasePlateLogger : NUIBasePlateLogger() {
    override fun send(log: String) {
        NXLog.getInstance().sendNXLog("BasePlate", log)
    }
}

internal fun onUserDismiss(listener: NPPlateListener?) {
    listener?.onDismiss()
}

internal fun onError(error: NUIError, listener: NPPlateListener?) {
    listener?.onError(error.code, error.message)
}

private const val RECIPE_BATCH_NOTICE = "batch_notice"

/**
 * A recipe click is logged; the batch notice recipe opens the batch notice, any other recipe's meta is handed to
 * the game with the plate's group and the game's params.
 */
@Suppress("UNUSED_PARAMETER")
internal fun onClick(
    activity: Activity, dialog: NUIBasePlateDialog, recipe: NUIRecipe, group: Int, params: Map<String, Any>,
    listener: NPPlateListener?, logger: NPBasePlateLogger,
) {
    logger.onRecipeClick(recipe)
    if (recipe.code.equals(RECIPE_BATCH_NOTICE, true)) {
        NUIBatchNoticeDialog.newInstance().showDialog(activity, "BatchNoticeDialog")
        return
    }
    listener?.onClick(recipe.meta, group, params)
}
