/*
 * Spaces toasts out on the main handler so that each one is posted after the ones still waiting. A
 * shared delay counter does the spacing.
 */
package com.callalin.core_ktx.core.utils

import android.content.Context
import android.widget.Toast

object NXPToastUtil {

    private const val SHORT_DELAY = 2600
    private const val LONG_DELAY = 4100

    private var delayMillis: Long = 0

    @JvmStatic
    fun show(context: Context, message: CharSequence) {
        show(context, message, Toast.LENGTH_SHORT)
    }

    // Queues each toast after the ones already scheduled so they don't overlap
    @JvmStatic
    @Synchronized
    fun show(context: Context, message: CharSequence, duration: Int) {
        val delay = if (duration == Toast.LENGTH_LONG) LONG_DELAY else SHORT_DELAY
        NXPActivityUtil.mainHandler.postDelayed({
            Toast.makeText(context.applicationContext, message, duration).show()
            release(delay.toLong())
        },
            delayMillis)
        // delayMillis sums the durations of queued toasts not yet shown. For two back-to-back
        // short toasts, they post at 0 and 2600, the counter reaches 5200, and release brings it
        // back to 0.
        delayMillis += delay.toLong()
    }

    @JvmStatic
    @Synchronized
    private fun release(delay: Long) {
        delayMillis -= delay
    }
}
