package com.callalin.platform.ui.board

import android.app.Activity
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo

/**
 * Web pages of the platform UI, in the platform's web dialog (NUIWebDialog).
 */
object NUIWeb {
    const val TAG = "NUIWebDialog"

    /**
     * Shows the page. The listener hears how it closed: 0 at its completion URL, USER_CANCEL with
     * "user cancel" when the user closed it; closeWeb closes it without a word.
     */
    @JvmStatic
    @JvmOverloads
    fun showWeb(activity: Activity, webInfo: NUIWebInfo, isLegacyUi: Boolean, listener: ((errorCode: Int, errorText: String) -> Unit)? = null) {
        NUIWebDialog.newInstance(activity, webInfo, isLegacyUi).apply {
            setCloseListener { _: String?, code: Int ->
                listener?.invoke(code, if (code == NXToyErrorCode.SUCCESS.code) "" else "user cancel")
            }
            showDialog(activity, TAG)
        }
    }

    /** Closes the page showWeb last showed on the activity, if it is still open. */
    @JvmStatic
    fun closeWeb(activity: Activity) {
        val dialog = activity.fragmentManager.findFragmentByTag(TAG) as? NUIWebDialog ?: return
        dialog.setCloseListener(null as ((String?, Int) -> Unit)?)
        dialog.dismissAllowingStateLoss()
    }
}
