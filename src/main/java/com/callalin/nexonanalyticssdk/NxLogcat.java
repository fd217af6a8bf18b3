/*
 * Thin wrappers over android.util.Log that put every SDK message under one fixed tag.
 */
package com.callalin.nexonanalyticssdk;

import android.util.Log;

/** The analytics SDK's log output. */
class NxLogcat {
    private static final String TAG = "NexonAnalytics";

    static void d(String message) { Log.d(TAG, message); }
    static void i(String message) { Log.i(TAG, message); }
    static void e(String message) { Log.e(TAG, message); }
}
