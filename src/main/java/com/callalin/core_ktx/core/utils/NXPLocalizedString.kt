package com.callalin.core_ktx.core.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.WindowManager
import java.util.Locale

/**
 * Utility class for retrieving localized strings.
 */
object NXPLocalizedString {
    /**
     * Retrieves the localized string for a given resource ID and locale.
     *
     * @param context The application context.
     * @param localeCode The desired locale code (e.g., "en", "ko_KR"). If null or empty, defaults to the device's default locale.
     * @param strResourceID The resource ID of the string.
     * @return The localized string, or an empty string if the resource ID is 0.
     */
    @JvmStatic
    fun getText(context: Context, localeCode: String?, strResourceID: Int): String {
        if (strResourceID == 0) {
            return ""
        }
        // Locale.getDefault().toString() uses the same underscore form, e.g. "ko_KR".
        val localeCodeValue: String = if (localeCode.isNullOrEmpty()) {
            Locale.getDefault().toString()
        } else {
            localeCode
        }

        val config = Configuration().apply {
            // Only the first two parts are used. A code ending in "_", such as "en_", keeps one
            // part after dropLastWhile and throws on codes[1].
            locale = if (localeCodeValue.contains("_")) {
                val codes = localeCodeValue.split("_".toRegex()).dropLastWhile { it.isEmpty() }
                Locale(codes[0], codes[1])
            } else {
                Locale(localeCodeValue)
            }
        }

        val dm = DisplayMetrics().also {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // With no default display, the metrics keep their defaults.
            windowManager.defaultDisplay?.getMetrics(it)
        }

        val resources = Resources(context.assets, dm, config)
        // Reads the string while the requested locale is applied, before the restoring
        // construction below.
        val target_locale_str = resources.getString(strResourceID)
        // Restore the shared asset configuration to the context's own
        Resources(context.assets, dm, context.resources.configuration)

        return target_locale_str
    }
}
