/*
 * Connects a WebView's browser-level requests to the app. File inputs open NXPFileChooser and
 * answer the page's callback with the picked URI. New windows and full-screen views are handed to
 * the delegate set through setDelegate. The shown full-screen view and its callback are kept from
 * onShowCustomView to onHideCustomView, so the hide can pass the same pair back to the delegate.
 */
package com.callalin.platform.ui.web

import android.app.Activity
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientDelegate
import kr.co.callalin.mdev.android.web.NXPFileChooser

/**
 * The platform web view's chrome client: a file input opens NXPFileChooser (asking for its permissions
 * under the given title); new windows and full-screen views go to the delegate.
 */
class NUIWebChromeClient(private val activity: Activity?) : WebChromeClient() {
    private var fileChooserPermissionTitle = ""
    private var delegate: NUIWebChromeClientDelegate? = null
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    fun setFileChooserPermissionTitle(title: String) {
        fileChooserPermissionTitle = title
    }

    fun setDelegate(delegate: NUIWebChromeClientDelegate) {
        this.delegate = delegate
    }

    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        // With no activity the chooser cannot be shown, and returning false leaves the callback
        // unused.
        val activity = activity ?: return false
        NXPFileChooser.show(activity, fileChooserPermissionTitle, fileChooserParams.acceptTypes.joinToString(",")) { uri ->
            filePathCallback.onReceiveValue(uri?.let { arrayOf(Uri.parse(it)) })
        }
        return true
    }

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        val window = delegate?.createWindow() ?: return false
        (resultMsg.obj as WebView.WebViewTransport).webView = window.webView
        resultMsg.sendToTarget()
        return true
    }

    override fun onCloseWindow(window: WebView) {
        delegate?.closeWindow()
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback?) {
        customView = view
        customViewCallback = callback
        delegate?.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        // Clearing customView first makes a second hide call return here without telling the
        // delegate again.
        val view = customView ?: return
        customView = null
        delegate?.onHideCustomView(view, customViewCallback)
        customViewCallback = null
    }
}
