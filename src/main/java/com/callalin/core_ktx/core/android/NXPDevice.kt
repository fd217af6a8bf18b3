/*
 * Locale and country are read from Locale.getDefault() on each call and mapped by NXPLocale's
 * of().
 */
package com.callalin.core_ktx.core.android

import android.content.Context
import android.net.ConnectivityManager
import com.callalin.core_ktx.localization.NXPLocale
import java.util.Locale

/**
 * The device's locale, country and network state, and its app set id (from core.android.NXPDevice).
 */
object NXPDevice {
    @JvmStatic
    fun getAppSetId(): String? = com.callalin.core.android.NXPDevice.getInstance().appSetId

    @JvmStatic
    fun getLocale(): NXPLocale.LOCALE = NXPLocale.LOCALE.of(Locale.getDefault().toString())

    @JvmStatic
    fun getCountry(): NXPLocale.COUNTRY = NXPLocale.COUNTRY.of(Locale.getDefault().country)

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isAvailableNetwork(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }
}
