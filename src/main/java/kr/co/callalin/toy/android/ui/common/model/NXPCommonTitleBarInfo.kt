package kr.co.callalin.toy.android.ui.common.model

import android.view.View
import kr.co.callalin.mdev.android.view.listener.NXClickListener

/**
 * What the common title bar (common_title_v2) shows: the title, and by titleIconType its buttons
 * (1 back, 2 or 4 close, 3 both); both buttons report to clickListener.
 */
class NXPCommonTitleBarInfo(
    val title: String,
    val titleIconType: Int,
    clickEventListener: NXClickListener,
) {
    val clickListener: NXClickListener = clickEventListener

    val backButtonVisibility: Int
        get() = if (titleIconType == 1 || titleIconType == 3) View.VISIBLE else View.GONE

    val closeButtonVisibility: Int
        get() = if (titleIconType == 2 || titleIconType == 3 || titleIconType == 4) View.VISIBLE else View.GONE
}
