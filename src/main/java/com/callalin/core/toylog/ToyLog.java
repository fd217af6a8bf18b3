/*
 * Each level method logs through the Kotlin ToyLog singleton under the COMMON category, while dd
 * and setSendToServer call that singleton's own methods directly.
 */
package com.callalin.core.toylog;

import android.util.Log;

import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core_ktx.core.log.model.DefaultCategory;

/**
 * Static log for the Java files; hands on to com.callalin.core_ktx.core.log.ToyLog.
 */
public final class ToyLog {
    private ToyLog() {
    }

    private static void log(int priority, String message) {
        // String.valueOf turns a null message into the text "null", because the Kotlin log takes a
        // non-null String.
        com.callalin.core_ktx.core.log.ToyLog.INSTANCE.log(priority, DefaultCategory.COMMON, String.valueOf(message));
    }

    public static void d(String message) {
        log(Log.DEBUG, message);
    }

    public static void dd(String message) {
        com.callalin.core_ktx.core.log.ToyLog.INSTANCE.dd(String.valueOf(message));
    }

    public static void e(String message) {
        log(Log.ERROR, message);
    }

    public static void i(String message) {
        log(Log.INFO, message);
    }

    public static void v(String message) {
        log(Log.VERBOSE, message);
    }

    public static void it(NXToyIntegrationTestCode code, String message) {
        // The line then reads, for example, "[COMMON] [IT:Maintenance] message" once the Kotlin
        // log adds the category.
        log(Log.INFO, "[IT:" + code.name() + "] " + message);
    }

    public static void setSendToServer(boolean sendToServer) {
        com.callalin.core_ktx.core.log.ToyLog.INSTANCE.setSendToServer(sendToServer);
    }
}
