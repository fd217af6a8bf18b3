package com.callalin.livestream

import android.content.Context

/** The livestream SDK's older package: hands on to the current client's preference. */
object NXPUserPreference {
    fun initialize(context: Context) {
        com.callalin.platform.inface.livestream.NXPUserPreference.initialize(context)
    }
}
