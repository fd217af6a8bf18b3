/*
 * Keeps the user-activity settings in the private "NUIUserActivity" preferences file: the enable
 * flag, the last active time in epoch milliseconds, and the notification type with its change
 * points. Each write opens its own editor and applies asynchronously, while reads come straight
 * from the preferences.
 */
package com.callalin.platform.ui.push

import android.content.Context

/**
 * Whether the service collects the user's activity (enterToy's useCollectUserActivity), and when the
 * user was last seen active.
 */
class NUIUserActivitySharedPreference(context: Context) {
    private val preferences = context.getSharedPreferences("NUIUserActivity", Context.MODE_PRIVATE)

    fun setEnableActivityDetection(enable: Boolean) {
        preferences.edit().putBoolean(KEY_ENABLE, enable).apply()
    }

    /**
     * Off until it is enabled, so by default no activity time is recorded.
     */
    fun isEnableActivityDetection(): Boolean = preferences.getBoolean(KEY_ENABLE, false)

    /**
     * 0 means no activity has been recorded yet.
     */
    var lastActiveTime: Long
        get() = preferences.getLong(KEY_LAST_ACTIVE, 0L)
        set(value) = preferences.edit().putLong(KEY_LAST_ACTIVE, value).apply()

    fun setNotificationSettings(notificationType: Int, changePoints: String?) {
        // Passing null for changePoints removes that key, because putString with null removes it.
        preferences.edit().putInt(KEY_NOTIFICATION_TYPE, notificationType).putString(KEY_CHANGE_POINTS, changePoints).apply()
    }

    private companion object {
        const val KEY_NOTIFICATION_TYPE = "notificationType"
        const val KEY_CHANGE_POINTS = "changePoints"
        const val KEY_ENABLE = "enableActivityDetection"
        const val KEY_LAST_ACTIVE = "lastActiveTime"
    }
}
