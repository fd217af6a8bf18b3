/*
 * Forwards livestream setup, stream subscription and event registration unchanged to the core
 * NXPLivestream and returns its results.
 */
package com.callalin.platform.ui.analytics.livestream

import android.content.Context
import com.callalin.core_ktx.analytics.livestream.NXPLivestream

/** The platform UI's livestream entry: hands on to the core NXPLivestream. */
object NUILivestream {
    fun initialize(context: Context, isEnabled: Boolean, countryCode: String, localeCode: String, runnable: Runnable) =
        NXPLivestream.initialize(context, isEnabled, countryCode, localeCode, runnable)

    /**
     * Returns whatever int the core call returns.
     */
    fun subscribeSdkTarget(streamName: String): Int = NXPLivestream.subscribeSdkTarget(streamName)

    /**
     * A null listener is passed on unchanged.
     */
    fun registerSdkTargetEvent(key: String, listener: ((sdkName: String, body: String) -> Unit)?) =
        NXPLivestream.registerSdkTargetEvent(key, listener)
}
