package com.callalin.platform.ui.util

import android.app.Activity
import android.content.res.Configuration
import android.net.Uri

/**
 * The platform UI's colour system: dark while the activity (or, without one, the system) is in night
 * mode, else light.
 */
object NUIThemeUtils {
    private const val COLOR_SYSTEM = "colorSystem"

    /** The page's URI asking for the current colour system, e.g. ...?colorSystem=dark. */
    @JvmStatic
    fun toCurrentColorSystemUri(uri: Uri, activity: Activity?): Uri {
        val configuration = (activity?.resources ?: android.content.res.Resources.getSystem()).configuration
        val night = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        return uri.buildUpon().appendQueryParameter(COLOR_SYSTEM, if (night) "dark" else "light").build()
    }
}
