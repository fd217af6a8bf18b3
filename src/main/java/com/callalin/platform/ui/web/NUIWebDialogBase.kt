package com.callalin.platform.ui.web

import android.content.DialogInterface
import android.view.View
import com.callalin.core_ktx.core.log.ToyLog
import kr.co.callalin.toy.android.ui.NPDialogBase

/**
 * A platform dialog showing a web page in its NUIWebView (currentWebView, set by the subclass's view).
 * The back key goes back in the page's history, and with none left closes through the close button.
 */
abstract class NUIWebDialogBase : NPDialogBase() {
    /** The screen's name in the logs. */
    abstract val screenName: String

    lateinit var currentWebView: NUIWebView

    /** The page the dialog shows. */
    var webInfo: NUIWebInfo? = null

    private var closeButton: View? = null

    fun loadURL(url: String) {
        currentWebView.load(NUIWebURLRequest(url))
    }

    fun setCloseButton(closeButton: View) {
        this.closeButton = closeButton
    }

    override fun onBackPressed() {
        val webView = currentWebView.webView
        val button = closeButton
        when {
            webView.canGoBack() -> webView.goBack()
            button != null -> button.performClick()
            else -> super.onBackPressed()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        ToyLog.dd("$screenName closed")
    }
}
