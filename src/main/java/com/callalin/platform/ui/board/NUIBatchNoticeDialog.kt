/*
 * Shows a full-screen dialog that loads the batch notice page in a web view. On activity creation
 * it builds the notice URL for the current color system, records it as the web info, installs a
 * web view client that keeps that URL in place and hands any other link to NUIWeb.showWeb, then
 * loads the page. The card's aspect ratio and side margins follow the orientation, both at start
 * and on each configuration change. currentWebView is only assigned when the lazy binding is first
 * read, which createView does.
 */
package com.callalin.platform.ui.board

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.R
import com.callalin.platform.ui.databinding.NuiBatchNoticeBinding
import com.callalin.platform.ui.util.NUIThemeUtils
import com.callalin.platform.ui.web.NUIWebDialogBase
import com.callalin.platform.ui.web.NUIWebInfo
import com.callalin.platform.ui.web.NUIWebViewClient

/**
 * 배치 공지를 웹 뷰로 표시하는 다이얼로그입니다.
 */
class NUIBatchNoticeDialog : NUIWebDialogBase() {

    /**
     * Built once on first access from the activity's inflater with no parent, so the same root
     * view is returned on every createView call.
     */
    private val binding: NuiBatchNoticeBinding by lazy {
        NuiBatchNoticeBinding.inflate(activity.layoutInflater, null, false).apply {
            currentWebView = webView
        }
    }

    override val screenName = "batch_notice"

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): View {
        return binding.root
    }

    override fun activityCreated() {
        super.activityCreated()

        // The notice URI is rewritten for the activity's current color system before use, and this
        // exact string is later compared against requested URLs.
        val url = NUIThemeUtils.toCurrentColorSystemUri(NUIOperate.getBatchNoticeUri(), activity).toString()
        webInfo = NUIWebInfo(url, false)

        // The client must be installed before loadURL so the very first navigation already goes
        // through handleUrl.
        currentWebView.webViewClient = batchNoticeWebViewClient(url)
        currentWebView.webView.settings.setSupportMultipleWindows(false)

        loadURL(url)

        // Orientation comes from the system-wide configuration here, not from the activity's own
        // resources.
        updateLayoutParams(Resources.getSystem().configuration.orientation)

        with(binding.btnClose) {
            setOnClickListener {
                dismissAllowingStateLoss()
            }
            setCloseButton(this)
        }
    }

    // Links other than the notice page itself are opened in a separate web screen.
    private fun batchNoticeWebViewClient(url: String): NUIWebViewClient {
        return object : NUIWebViewClient(activity!!) {
            override fun handleUrl(requestUrl: String, action: BrowserAction): Boolean {
                // Returning false lets the web view load the request itself; true means the link
                // was handed to a separate web screen and consumed.
                if (requestUrl.isEmpty()) {
                    return false
                } else if (requestUrl == url) {
                    return false
                } else if (activity == null) {
                    return false
                }

                val webInfo = NUIWebInfo(requestUrl)
                NUIWeb.showWeb(activity, webInfo, false)

                return true
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val orientation = newConfig.orientation
        updateLayoutParams(orientation)
    }

    private fun updateLayoutParams(orientation: Int) {
        ToyLog.dd("${javaClass.simpleName} : updateLayoutParams(orientation: $orientation)")

        // In landscape the card is 600 wide to 320 high with 80dp side margins; otherwise it is
        // 324 to 553 with 18dp margins.
        val ratio = if (orientation == Configuration.ORIENTATION_LANDSCAPE) "600 : 320" else "324 : 553"
        val horizontalMargin = if (orientation == Configuration.ORIENTATION_LANDSCAPE) 80f.dpToPx() else 18f.dpToPx()

        binding.rootView.layoutParams = (binding.rootView.layoutParams as ConstraintLayout.LayoutParams).apply {
            this.dimensionRatio = ratio
            rightMargin = horizontalMargin.toInt()
            // Left copies the right margin just set, keeping the card horizontally symmetric.
            leftMargin = rightMargin
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): NUIBatchNoticeDialog {
            // The full-screen dialog theme's style id is stored in the arguments under the key
            // android:theme.
            return NUIBatchNoticeDialog().apply {
                arguments = Bundle().apply {
                    putInt("android:theme", R.style.ToyDialogThemeFullScreen)
                }
            }
        }
    }

}
