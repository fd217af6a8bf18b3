package com.callalin.core.log;

/**
 * Static log under the package NXPVKontakte imports; hands on to com.callalin.core.toylog.ToyLog.
 */
public final class ToyLog {
    private ToyLog() {
    }

    public static void d(String message) {
        com.callalin.core.toylog.ToyLog.d(message);
    }
}
