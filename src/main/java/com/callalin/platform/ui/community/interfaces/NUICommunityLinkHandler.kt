package com.callalin.platform.ui.community.interfaces

import android.net.Uri
import com.callalin.platform.ui.community.NUICommunityDialog

/**
 * Where the community web view hands the links it does not load itself.
 */
interface NUICommunityLinkHandler {
    fun changeTab(tab: NUICommunityDialog.NUICommunityTab)

    fun handlePage(category: String, params: MutableMap<String, Any?>)

    fun openBrowser(uri: Uri)
}
