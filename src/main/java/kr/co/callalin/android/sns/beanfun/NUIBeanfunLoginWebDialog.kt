/*
 * Shows the beanfun login page in a web dialog and turns page events into callbacks. Navigating to
 * a URL that carries an access_token query parameter triggers success, a main-frame load error
 * triggers failure, and closing triggers the close callback. Each setter wraps its listener so
 * that the first callback to fire clears all three. Any later event then finds null and does
 * nothing.
 */
package kr.co.callalin.android.sns.beanfun

import android.app.Activity
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.callalin.core.util.NXJsonUtil

import kr.co.callalin.mdev.android.web.NXPWebInfo
import kr.co.callalin.toy.android.ui.board.NXPWebDialog

class NUIBeanfunLoginWebDialog : NXPWebDialog() {

    private var successListener: ((accessToken: String, expiredAt: String) -> Unit)? = null
    private var failListener: (() -> Unit)? = null

    fun setSuccessListener(listener: (accessToken: String, expiredAt: String) -> Unit) {
        // releaseCallback runs before the caller's listener, so a second redirect or an error
        // after success cannot report again.
        successListener = { accessToken, expiredAt ->
            releaseCallback()
            listener.invoke(accessToken, expiredAt)
        }
    }

    fun setFailListener(listener: () -> Unit) {
        failListener = {
            releaseCallback()
            listener.invoke()
        }
    }

    fun setCloseListener(listener: () -> Unit) {
        // closeListener is the field inherited from NXPWebDialog, wrapped here in the same
        // release-first way.
        closeListener = {
            releaseCallback()
            listener.invoke()
        }
    }

    private fun releaseCallback() {
        successListener = null
        failListener = null
        closeListener = null
    }

    override fun getWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            /**
             * Returning true stops the WebView from loading the token URL. Returning false lets
             * any navigation without a token continue normally. For example,
             * ?access_token=abc&expired_at=123 gives success("abc", "123"), and a missing
             * expired_at gives an empty string.
             */
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val uri = request.url
                val accessToken = uri.getQueryParameter("access_token")
                if (accessToken.isNullOrEmpty()) {
                    return false
                }
                successListener?.invoke(accessToken, uri.getQueryParameter("expired_at").orEmpty())
                return true
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Errors from subresources such as images or scripts are ignored. Only a failed
                // main page load ends the login.
                if (request.isForMainFrame) {
                    failListener?.invoke()
                }
            }
        }
    }

    override fun getDialogName(): String {
        return "NUIBeanfunLoginWebDialog"
    }

    companion object {
        fun newInstance(
            activity: Activity?,
            webInfo: NXPWebInfo
        ): NUIBeanfunLoginWebDialog {
            val dialog = NUIBeanfunLoginWebDialog()
            // The theme, the web info serialized to JSON under web_info, and the isLegacyUi flag
            // go into the dialog's arguments Bundle.
            val args = Bundle().apply {
                putInt("android:theme", getToyDefaultTheme(activity))
                putString("web_info", NXJsonUtil.toJsonString(webInfo))
                putBoolean("isLegacyUi", true)
            }
            dialog.arguments = args
            return dialog
        }
    }
}
