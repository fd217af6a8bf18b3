package com.callalin.platform.ui.web

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener

/**
 * The platform web view's client: each link the page follows goes to handleUrl with the way the base
 * opens it (http and https pages in the view, other schemes in the app that takes them), and page loads
 * are told to webViewListener.
 */
open class NUIWebViewClient(private val context: Context) : WebViewClient() {
    enum class BrowserAction { IN_APP, EXTERNAL }

    open var webViewListener: NUIWebViewListener? = null

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val scheme = request.url.scheme
        val action = if ("http" == scheme || "https" == scheme) BrowserAction.IN_APP else BrowserAction.EXTERNAL
        return handleUrl(request.url.toString(), action)
    }

    /**
     * True when the link was taken here, false to let the view load it. An EXTERNAL link goes to the app
     * that takes its scheme (none: it is dropped).
     */
    open fun handleUrl(url: String, action: BrowserAction): Boolean {
        if (action == BrowserAction.IN_APP) {
            return false
        }
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            ToyLog.dd("NUIWebViewClient: no app opens $url")
        }
        return true
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        webViewListener?.onStartedLoading(url)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        webViewListener?.onFinishedLoading(url)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) {
            webViewListener?.onReceivedError(request.url.toString(), NUIError(error.errorCode, error.description.toString()))
        }
    }
}
