package com.callalin.platform.ui.web

import android.app.Activity
import android.content.Intent
import androidx.browser.customtabs.CustomTabsClient
import android.content.ActivityNotFoundException
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * Opens pages in a Custom Tab (androidx.browser).
 */
object NUICustomTabs {
    /**
     * The package of a browser that can show the url in a Custom Tab (one offering the Custom Tabs
     * service), the default browser first; null when there is none.
     */
    @JvmStatic
    fun getCustomTabBrowserPackage(activity: Activity, url: String): String? {
        val packageManager = activity.packageManager
        val browsers = packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0)
            .map { it.activityInfo.packageName }
        return CustomTabsClient.getPackageName(activity, browsers, false)
    }

    /**
     * Opens the url (https when it names no scheme); the callback gets errorCode 0 once the tab is
     * launched, or URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED when no browser can show it.
     */
    @JvmStatic
    fun showCustomTab(activity: Activity, url: String, callback: (NXPError) -> Unit) {
        val target = if (url.startsWith("http://") || url.startsWith("https://")) url else "https://$url"
        try {
            CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(target))
            callback(NXPError(NXToyErrorCode.SUCCESS.code, "", ""))
        } catch (e: ActivityNotFoundException) {
            val message = NUILocaleManager.getString(activity.applicationContext, R.string.npres_url_call_settings_browser_not_found)
            callback(NXPError(NXToyErrorCode.URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED.code, message, e.message))
        }
    }
}
