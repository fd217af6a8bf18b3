package com.callalin.core_ktx.core.utils

import java.util.TimeZone

object NXPDateUtil {
    /** The device's current offset from UTC, e.g. "+09:00" or "-07:00". */
    @get:JvmName("currentTimeZoneOffsetProperty")
    val currentTimeZoneOffset: String
        get() = getCurrentTimeZoneOffset()

    @JvmStatic
    fun getCurrentTimeZoneOffset(): String {
        val offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000
        val sign = if (offsetMinutes < 0) "-" else "+"
        val abs = Math.abs(offsetMinutes)
        return String.format("%s%02d:%02d", sign, abs / 60, abs % 60)
    }
}
