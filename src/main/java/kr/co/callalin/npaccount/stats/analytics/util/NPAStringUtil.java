package kr.co.callalin.npaccount.stats.analytics.util;

import java.util.Locale;

public class NPAStringUtil {
    /** String.format with US digits, whatever the device's locale. */
    public static String formatWithUSLocale(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
