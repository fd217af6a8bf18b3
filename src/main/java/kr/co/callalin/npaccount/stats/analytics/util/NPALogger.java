/*
 * Thin wrappers over android.util.Log that tag every message "NPAnalytics", at debug, info,
 * warning and error levels.
 */
package kr.co.callalin.npaccount.stats.analytics.util;

import android.util.Log;

public class NPALogger {
    private static final String TAG = "NPAnalytics";

    public static void d(String message) { Log.d(TAG, message); }
    public static void i(String message) { Log.i(TAG, message); }
    public static void w(String message) { Log.w(TAG, message); }
    public static void e(String message) { Log.e(TAG, message); }
}
