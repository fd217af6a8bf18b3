package com.callalin.core_ktx.core.utils

import android.app.Activity
import android.os.Handler
import android.os.Looper

object NXPActivityUtil {
    @JvmStatic
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /** Runs at once on the main thread, else posts to it. */
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else mainHandler.post(runnable)
    }

    /** No activity, or one that is finishing or destroyed. */
    @JvmStatic
    fun isNotRunningActivity(activity: Activity?): Boolean =
        activity == null || activity.isFinishing || activity.isDestroyed
}
