package com.callalin.platform.inface.livestream

import android.content.Context

/** The livestream client's hold on the application, which its connection needs. */
object NXPUserPreference {
    internal var context: Context? = null
        private set

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }
}
