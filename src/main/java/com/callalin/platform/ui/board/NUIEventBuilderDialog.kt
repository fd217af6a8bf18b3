package com.callalin.platform.ui.board

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.util.NXDateUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.board.EventBuilderErrorCode.Companion.errorMessage

/**
 * The event-builder page in a full-screen web view. The page speaks through "eventbuilder://" links:
 * - close?errorCode=N[&doNotShowToday=true]: ends with that code (default CLOSE_BY_WEB); with doNotShowToday the
 *   placement is not shown again on this UTC day;
 * - link?type=N&url=U[&payload=P&opCode=O]: opens U by its EventBuilderLinkType (in this view, in a browser, or
 *   hands it to the game as a meta link, which ends the page with code 0).
 * The callback hears the end once; closing the dialog any other way counts as CLOSE_BY_WEB.
 */
class NUIEventBuilderDialog : DialogFragment() {
    private lateinit var eventBuilderInfo: INUIEventBuilderInfo
    private lateinit var url: String
    private var callback: ((errorCode: Int, errorMessage: String?, metaUrl: String?, payload: String?, opCode: Int?) -> Unit)? = null
    lateinit var webView: WebView
        private set

    companion object {
        fun newInstance(
            activity: Activity,
            eventBuilderInfo: INUIEventBuilderInfo,
            url: String,
            callback: (errorCode: Int, errorMessage: String?, metaUrl: String?, payload: String?, opCode: Int?) -> Unit,
        ): NUIEventBuilderDialog = NUIEventBuilderDialog().apply {
            this.eventBuilderInfo = eventBuilderInfo
            this.url = url
            this.callback = callback
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        // A fragment recreated by the system lacks newInstance's fields, so it closes itself
        // instead of showing an empty page.
        if (!::url.isInitialized) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        webView = WebView(activity).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                // Returning false lets the web view load ordinary pages; true swallows the
                // eventbuilder links handled here.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleUrl(url)
            }
            if (this@NUIEventBuilderDialog::url.isInitialized) loadUrl(this@NUIEventBuilderDialog.url)
        }
        return webView
    }

    internal fun handleUrl(link: String): Boolean {
        val uri = Uri.parse(link)
        // An eventbuilder link with an unknown host is still consumed and does nothing.
        if (uri.scheme != "eventbuilder") return false
        when (uri.host) {
            "close" -> {
                if (uri.getQueryParameter("doNotShowToday") == "true") setDoNotShowToday()
                // A missing or non-numeric errorCode falls back to CLOSE_BY_WEB. For example,
                // close?errorCode=abc ends with CLOSE_BY_WEB's code and message.
                val code = uri.getQueryParameter("errorCode")?.toIntOrNull() ?: EventBuilderErrorCode.CLOSE_BY_WEB.code
                finish(code, EventBuilderErrorCode.from(code).errorMessage(activity), null, null, null)
            }
            "link" -> openLink(uri)
        }
        return true
    }

    private fun openLink(uri: Uri) {
        val target = uri.getQueryParameter("url")
        // A missing or non-numeric type is looked up as 0. The type is checked before the url, so
        // a link with neither reports INVALID_LINK_TYPE.
        val linkType = EventBuilderLinkType.from(uri.getQueryParameter("type")?.toIntOrNull() ?: 0)
        if (linkType == EventBuilderLinkType.NONE) return fail(EventBuilderErrorCode.INVALID_LINK_TYPE)
        if (target.isNullOrEmpty()) return fail(EventBuilderErrorCode.EMPTY_URL)
        // Any other valid type ends the page with code 0 and hands the target, payload and opCode
        // to the game. A non-numeric opCode becomes null.
        when (linkType) {
            EventBuilderLinkType.URL_WEBVIEW -> webView.loadUrl(target)
            // A browser launch leaves the dialog open; only a missing handling activity ends it,
            // with NO_BROWSER_FOUND.
            EventBuilderLinkType.URL_BROWSER -> try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(target)))
            } catch (e: ActivityNotFoundException) {
                fail(EventBuilderErrorCode.NO_BROWSER_FOUND)
            }
            else -> finish(0, null, target, uri.getQueryParameter("payload"), uri.getQueryParameter("opCode")?.toIntOrNull())
        }
    }

    private fun fail(code: EventBuilderErrorCode) = finish(code.code, code.errorMessage(activity), null, null, null)

    private fun setDoNotShowToday() {
        val preference = NXToyCommonPreferenceController.getInstance()
        val map = preference.eventBuilderDoNotShowToday.toMutableMap()
        // Without a placement slug nothing is written. The entry is keyed by slug, so other
        // placements keep theirs, and the value is the current UTC day as yyyyMMdd.
        map[eventBuilderInfo.placementSlug ?: return] = NXDateUtil.getCurrentTimeWithTimeZoneFormat("yyyyMMdd", "UTC")
        // The whole map is written back as JSON, or "{}" if serialising yields null.
        preference.setEventBuilderDoNotShowToday(NXPJsonUtil.toJsonString(map) ?: "{}")
    }

    private fun finish(errorCode: Int, errorMessage: String?, metaUrl: String?, payload: String?, opCode: Int?) {
        // Only the first finish reaches the caller, because the callback is cleared before it is
        // invoked and later calls return here.
        val listener = callback ?: return
        callback = null
        listener(errorCode, errorMessage, metaUrl, payload, opCode)
        // The isAdded check skips dismissing a fragment that is no longer attached to an activity.
        if (isAdded) dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This reports only when no finish came first, such as a back-key close, and it reports
        // CLOSE_BY_WEB.
        callback?.let { finish(EventBuilderErrorCode.CLOSE_BY_WEB.code, EventBuilderErrorCode.CLOSE_BY_WEB.errorMessage((dialog as Dialog).context), null, null, null) }
    }
}
