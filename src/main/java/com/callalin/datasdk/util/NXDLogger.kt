/*
 * Writes data SDK messages to Logcat under one shared tag, at debug, info or error level.
 */
package com.callalin.datasdk.util

import android.util.Log

object NXDLogger {
    private const val TAG = "NXDataSDK"

    fun d(message: String) { Log.d(TAG, message) }
    fun i(message: String) { Log.i(TAG, message) }
    fun e(message: String) { Log.e(TAG, message) }
}
