/*
 * Hosts community web pages in an NUIWebView and decides which navigations stay in the page and
 * which go to the app's link handler. The init block builds an inner URL-routing client and a
 * chrome client, then attaches both to the underlying webView. The view itself serves as the
 * client's listener and toggles the progress bar. On each navigation handleUrl reads
 * communityInfo.alias, isInSignSSO and getHandler_2, so changing any of them changes routing.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout

import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.community.interfaces.NUICommunityLinkHandler
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebChromeClient
import com.callalin.platform.ui.web.NUIWebURLRequest
import com.callalin.platform.ui.web.NUIWebView
import com.callalin.platform.ui.web.NUIWebViewClient
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientDelegate
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

open class NUICommunityWebView(
    val applicationContext: Context,
    open val communityInfo: NUICommunityInfo,
    private val handler: NUICommunityLinkHandler
) : NUIWebView(applicationContext), NUIWebViewListener {
    final override var webViewClient: NUIWebViewClient
    final override var chromeClient: NUIWebChromeClient

    var isInSignSSO = false

    init {
        webViewClient = NUICommunityWebViewClient(applicationContext)
        // activity must be non-null when this constructor runs, or the !! throws
        // NullPointerException.
        chromeClient = NUIWebChromeClient(activity!!).apply {
            setFileChooserPermissionTitle(
                NUILocaleManager.localizedContext(context)
                    .getString(R.string.npres_community_runtime_permission_title)
            )
            setDelegate(object: NUIWebChromeClientDelegate {
                // A new-window request gets this same view back, and closeWindow does nothing.
                override fun createWindow(): NUIWebView {
                    return this@NUICommunityWebView
                }

                override fun closeWindow() {
                }

                // Full-screen content is shown by hiding this view and adding the custom view at
                // full size to the root view, which must be a ViewGroup; onHideCustomView reverses
                // both steps.
                override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback?) {
                    visibility = View.GONE
                    (rootView as ViewGroup).addView(view, ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                }
                override fun onHideCustomView(view: View, callback: WebChromeClient.CustomViewCallback?) {
                    visibility = View.VISIBLE
                    (rootView as ViewGroup).removeView(view)
                }
            })
        }
        webView.settings.setSupportMultipleWindows(false)
        this.webView.webViewClient = webViewClient
        this.webView.webChromeClient = chromeClient
    }

    /**
     * handleUrl goes through this method rather than the field, so a subclass overriding it
     * changes where routed links go.
     */
    open fun getHandler_2(): NUICommunityLinkHandler {
        return handler
    }

    override fun onStartedLoading(url: String?) {
        progressBar.visibility = View.VISIBLE
    }

    override fun onFinishedLoading(url: String?) {
        progressBar.visibility = View.GONE
    }

    override fun onReceivedError(url: String?, result: NUIError?) {
    }

    fun currentPageUrl(): String {
        return webView.url ?: ""
    }

    fun appendUserAgent(userAgent: String) {
        // The text is concatenated without a separator, so callers supply their own leading space,
        // and each call appends again.
        webView.settings.userAgentString = webView.settings.userAgentString + userAgent
    }

    private inner class NUICommunityWebViewClient(context: Context) : NUIWebViewClient(context) {
        override var webViewListener: NUIWebViewListener? = this@NUICommunityWebView

        override fun handleUrl(url: String, action: BrowserAction): Boolean {
            val uri = Uri.parse(url)
            val pathSegments = uri.pathSegments
            val host = uri.host
            // Only URLs whose host is present and is not "community" are routed here, and none are
            // while isInSignSSO is true; the rest fall through to super.handleUrl.
            if (!host.isNullOrEmpty() && "community" != host && !this@NUICommunityWebView.isInSignSSO) {
                val path: String = if (pathSegments != null && pathSegments.isNotEmpty()) {
                    pathSegments[0]
                } else {
                    ""
                }

                // A first path segment of "sdk", in any case, returns false without calling the
                // super implementation.
                return if ("sdk".equals(path, true)) {
                    false
                } else {
                    (if (this@NUICommunityWebView.communityInfo.alias == path) {
                        @Suppress("NAME_SHADOWING")
                        val pathSegments = pathSegments!!

                        val categoryAlias: String? = if (pathSegments.size >= 2) {
                            pathSegments[1]
                        } else {
                            null
                        }

                        val params: MutableMap<String, Any?> = HashMap()

                        // A repeated key keeps only its first value. Each decoded value is encoded
                        // again, so a space becomes "+", and if encoding fails the key maps to
                        // null.
                        for (key in uri.queryParameterNames) {
                            var encodedString: String? = null

                            try {
                                encodedString = URLEncoder.encode(uri.getQueryParameter(key), "UTF-8")
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }

                            params[key] = encodedString
                        }

                        // Example: /{alias}/notice?id=5 calls handlePage("notice", {id=5}), while
                        // /{alias} or /{alias}/main only switches to the HOME tab.
                        if (categoryAlias.isNullOrEmpty() || categoryAlias == "main") {
                            getHandler_2().changeTab(NUICommunityDialog.NUICommunityTab.HOME)
                        } else {
                            getHandler_2().handlePage(categoryAlias, params)
                        }

                        true
                    } else {
                        getHandler_2().openBrowser(uri)
                        true
                    })
                }
            }

            return super.handleUrl(url, action)
        }
    }

    class NUICommunityInsignWebView(applicationContext: Context, communityInfo: NUICommunityInfo, handler: NUICommunityLinkHandler) : NUICommunityWebView(applicationContext, communityInfo, handler) {
        /**
         * backButtonClickListener must be assigned before the first click, and insignWebUrl is set
         * only by loadInSignSSOUrlOnInApp; reading either earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var backButtonClickListener: () -> Unit
        lateinit var insignWebUrl: String

        init {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )

            appendUserAgent(" TOYSDK-MOBILE/1.6.24.1")
            // A 44 dp button in the bottom end corner with 20 dp margins forwards clicks to
            // backButtonClickListener through onSwallowClick.
            addView(ImageButton(applicationContext).apply {
                layoutParams = FrameLayout.LayoutParams(
                    44.0F.dpToPx().toInt(),
                    44.0F.dpToPx().toInt()).apply {
                    gravity = Gravity.END or Gravity.BOTTOM
                    rightMargin = 20.0F.dpToPx().toInt()
                    bottomMargin = 20.0F.dpToPx().toInt()
                }
                background = null
                setImageResource(R.drawable.ic_community_insignweb_back)
                setOnClickListener(object: NUIClickListener() {
                    override fun onSwallowClick(view: View) {
                        backButtonClickListener()
                    }
                })
            })
        }

        fun loadInSignSSOUrlOnInApp(urlRequest: NUIWebURLRequest) {
            // The flag is set before loading, so the SSO page and every later URL in this view
            // skip community routing while it stays true.
            this.isInSignSSO = true
            this.insignWebUrl = urlRequest.url
            this.load(urlRequest)
        }
    }
}
