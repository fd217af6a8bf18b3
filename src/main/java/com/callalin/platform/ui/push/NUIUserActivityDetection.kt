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

    /** The same, keeping the service's away-push settings (its type and change points, JSON) too. */
    fun requestActivityDetection(activity: Activity, notificationType: Int, changePoints: String?, completion: () -> Unit) {
        val preference = NUIUserActivitySharedPreference(activity.applicationContext)
        preference.setNotificationSettings(notificationType, changePoints)
        requestActivityDetection(activity, completion)
    }
}
