package com.callalin.platform.ui.web.interfaces

import android.view.View
import android.webkit.WebChromeClient
import com.callalin.platform.ui.web.NUIWebView

/**
 * Where NUIWebChromeClient puts a window the page opens and a full-screen (video) view the page shows.
 */
interface NUIWebChromeClientDelegate {
    /** The view that loads the window the page opens. */
    fun createWindow(): NUIWebView

    fun closeWindow()

    fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback?)

    fun onHideCustomView(view: View, callback: WebChromeClient.CustomViewCallback?)
}
