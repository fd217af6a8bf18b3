package com.callalin.platform.ui.push

import android.app.Activity

/**
 * Notes that the user is active now (when the service collects it), then goes on.
 */
class NUIUserActivityDetection {
    fun requestActivityDetection(activity: Activity, completion: () -> Unit) {
        val preference = NUIUserActivitySharedPreference(activity.applicationContext)
        if (preference.isEnableActivityDetection()) {
            preference.lastActiveTime = System.currentTimeMillis()
        }
        completion()
    }
}
