package com.callalin.platform.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * The platform's web view: a WebView (JavaScript on) with a progress bar over its middle, hidden until a
 * client shows it. Setting webViewClient or chromeClient sets it on the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
open class NUIWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /** The activity the view's context is or wraps; null for any other context. */
    val activity: Activity? = findActivity(context)

    val webView: WebView = WebView(context).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }

    val progressBar: View = ProgressBar(context).apply { visibility = View.GONE }

    open var webViewClient: NUIWebViewClient = NUIWebViewClient(context).also { webView.webViewClient = it }
        set(value) {
            field = value
            webView.webViewClient = value
        }

    open var chromeClient: NUIWebChromeClient = NUIWebChromeClient(activity).also { webView.webChromeClient = it }
        set(value) {
            field = value
            webView.webChromeClient = value
        }

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun load(request: NUIWebURLRequest) {
        webView.loadUrl(request.url)
    }

    private companion object {
        fun findActivity(context: Context): Activity? {
            var current: Context? = context
            while (current is ContextWrapper) {
                if (current is Activity) {
                    return current
                }
                current = current.baseContext
            }
            return null
        }
    }
}
