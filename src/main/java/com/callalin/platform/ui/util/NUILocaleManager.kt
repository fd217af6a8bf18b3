/*
 * Reads the SDK locale and country from NXToyLocaleManager on every call, and uses that locale for
 * strings and contexts unless a locale or code is passed in. Nothing is cached, so a locale change
 * shows up on the next call.
 */
package com.callalin.platform.ui.util

import android.content.Context
import android.content.res.Configuration
import com.callalin.core_ktx.core.utils.NXPLocalizedString
import com.callalin.core_ktx.localization.NXPLocale
import kr.co.callalin.npaccount.NXToyLocaleManager
import java.util.Locale

/**
 * The UI side of NXToyLocaleManager: strings and contexts in the SDK's locale.
 */
class NUILocaleManager {
    companion object {
        val locale: NXPLocale.LOCALE
            /**
             * The property's getter would otherwise compile to getLocale() and clash with the
             * function below; this name lets Java call it as locale().
             */
            @JvmName("locale") get() = getLocale()

        @JvmStatic
        fun getLocale(): NXPLocale.LOCALE = NXToyLocaleManager.getInstance().locale

        @JvmStatic
        fun getCountry(): NXPLocale.COUNTRY = NXToyLocaleManager.getInstance().country

        @JvmStatic
        fun getString(context: Context, resourceId: Int): String = getString(context, resourceId, getLocale().localeCode)

        @JvmStatic
        fun getString(context: Context, resourceId: Int, localeCode: String): String =
            NXPLocalizedString.getText(context, localeCode, resourceId)

        /** [context] with its resources in [locale]. */
        @JvmStatic
        @JvmOverloads
        fun localizedContext(context: Context, locale: NXPLocale.LOCALE = getLocale()): Context {
            // For example, "en_US" gives language "en" and country "US", while a code with no
            // underscore, such as "ko", gets an empty country.
            val codes = locale.localeCode.split("_")
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(Locale(codes[0], codes.getOrElse(1) { "" }))
            // Returns a new context; the given context keeps its own configuration.
            return context.createConfigurationContext(configuration)
        }
    }
}
