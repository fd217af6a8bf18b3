package com.callalin.datasdk.core

import android.os.SystemClock

/** The device time; it is not synced with a time server, so the difference stays 0. */
class NPATimeManager private constructor() {
    val isTimeSync: Boolean = false
    val timeDiff: Long = 0L
    val fixedCurrentTime: Long
        get() = System.currentTimeMillis() + timeDiff
    val currentUpTimestamp: Long
        get() = SystemClock.elapsedRealtime()

    companion object {
        private val instance = NPATimeManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
