package com.callalin.platform.ui.board

import android.net.Uri
import kr.co.callalin.npaccount.board.NXBoardManager

/**
 * The operation pages of the platform UI.
 */
object NUIOperate {
    /** The batch-notice page (NXBoardManager's). */
    fun getBatchNoticeUri(): Uri = NXBoardManager.getInstance().getBatchNoticeUri(null, null)
}
