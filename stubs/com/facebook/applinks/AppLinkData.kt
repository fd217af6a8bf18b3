// Stand-in for the Facebook SDK's deferred app links: this device was installed from no ad, so there is
// no deferred link to fetch.
package com.facebook.applinks

import android.content.Context
import android.net.Uri

class AppLinkData(val targetUri: Uri?) {
    fun interface CompletionHandler { fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) }

    companion object {
        @JvmStatic fun fetchDeferredAppLinkData(context: Context, handler: CompletionHandler) =
            handler.onDeferredAppLinkDataFetched(null)
    }
}
