/*
 * Shows a community in a full-screen dialog fragment. When maintenance text was given, that text
 * is shown; otherwise a NUICommunityWebView is shown, whose link handler calls back into this
 * class. Tab changes and page requests both build their URLs from the Community server URL, the
 * community's alias and a path. Banner links go to the game's callback and other links go to a
 * browser. The close callback runs once, on the first dismissal.
 */
package com.callalin.platform.ui.community

import android.app.DialogFragment
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.platform.ui.community.interfaces.NUICommunityLinkHandler
import com.callalin.platform.ui.community.models.NUICommunityInfo

/**
 * The community screen: the community's web pages ({Community server}/{alias}/{tab or category}) in a
 * full-screen NUICommunityWebView, or the maintenance text while the community is in maintenance. The page's
 * "community://banner?data=..." links are banner clicks for the game; other hosts' links open in a browser.
 */
class NUICommunityDialog : DialogFragment(), NUICommunityLinkHandler {
    /**
     * Each tab's lowercased name is its path, so BOARD loads {server}/{alias}/board.
     */
    enum class NUICommunityTab { HOME, BOARD, PROFILE, ALARM }

    lateinit var communityInfo: NUICommunityInfo
        private set
    var maintenanceText: String? = null
        private set
    private var onBannerClick: (String) -> Unit = {}
    private var onClose: ((screenName: String, requestTag: Int) -> Unit)? = null
    var webView: WebView? = null
        private set

    companion object {
        const val TAG = "NUICommunityDialog"

        fun newInstance(
            communityInfo: NUICommunityInfo,
            maintenanceText: String?,
            onBannerClick: (String) -> Unit,
            onClose: (screenName: String, requestTag: Int) -> Unit,
        ) = NUICommunityDialog().apply {
            this.communityInfo = communityInfo
            this.maintenanceText = maintenanceText
            this.onBannerClick = onBannerClick
            this.onClose = onClose
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        // A fragment recreated without newInstance's fields closes itself.
        if (!::communityInfo.isInitialized) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Maintenance text takes precedence. No web view is created, so webView stays null and tab
        // or page calls load nothing.
        maintenanceText?.let { return TextView(activity).apply { text = it } }
        // Without the community info there is no alias for pageUrl, so an empty view is returned.
        if (!::communityInfo.isInitialized) return TextView(activity)
        return NUICommunityWebView(activity, communityInfo, this).also {
            // The web view is stored before changeTab runs, since changeTab loads into it. The
            // first page shown is the home tab.
            webView = it.webView
            changeTab(NUICommunityTab.HOME)
        }
    }

    private fun pageUrl(path: String): String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Community) +
            "/" + communityInfo.alias + "/" + path

    override fun changeTab(tab: NUICommunityTab) {
        webView?.loadUrl(pageUrl(tab.name.lowercase()))
    }

    /**
     * For example, {a=1, b=null} with category list loads .../list?a=1&b=, and an empty map adds
     * no query.
     */
    override fun handlePage(category: String, params: MutableMap<String, Any?>) {
        // The web view hands the values on form-encoded already.
        val query = params.entries.joinToString("&") { "${it.key}=${it.value ?: ""}" }
        webView?.loadUrl(pageUrl(category) + if (query.isEmpty()) "" else "?$query")
    }

    /** The page's banner links reach here too (their host is no community page's): they go to the game. */
    override fun openBrowser(uri: Uri) {
        if (uri.scheme == "community" && uri.host == "banner") {
            return onBannerClick(uri.getQueryParameter("data") ?: "")
        }
        // Any failure to start a browser, such as no app for the link, is swallowed and the dialog
        // stays open.
        runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The callback is cleared before it runs, so only the first dismissal reports, passing
        // this dialog's tag and the ShowCommunity request tag.
        val close = onClose ?: return
        onClose = null
        close(TAG, NXToyRequestTag.ShowCommunity.value)
    }
}
