/*
 * Converts between dp and pixels. dpToPx and pxToDp use the system density, and dipToPix uses the
 * given context's density.
 */
package com.callalin.core_ktx.core.utils

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

object NXPDisplayUtil {
    @JvmStatic
    fun dpToPx(dp: Float):Float {
        // The scale is densityDpi / 160, so at 480 dpi 10 dp becomes 30 px.
        return dp * (Resources.getSystem().getDisplayMetrics().densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    fun pxToDp(px: Float): Float {
        return px / (Resources.getSystem().getDisplayMetrics().densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    @JvmStatic
    fun dipToPix(context: Context, dip: Double) : Int {
        val metrics = context.getResources().getDisplayMetrics()
        // The result is truncated toward zero.
        return (dip * metrics.density).toInt()
    }
}
