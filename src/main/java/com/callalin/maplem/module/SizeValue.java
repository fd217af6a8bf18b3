/*
 * Formats a byte count in a caller-chosen power of 1024 with its unit suffix.
 */
package com.callalin.maplem.module;

import java.util.Locale;

public class SizeValue {
    private static String[] Suffixes = new String[]{"", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};

    public static String FromLong(long value, int index) {
        return FromLong(value, 0, index);
    }

    /**
     * index selects the unit and must be 0 to 8. For example, FromLong(1536, 1, 1) builds the
     * format %1.1f %s and gives 1.5 KB, while index 0 leaves only a trailing space.
     */
    public static String FromLong(long value, int decimal, int index) {
        double result = (double) value / Math.pow(1024, index);
        String suffix = Suffixes[index];
        return sizeSuffix(result, decimal, suffix);
    }

    public static String sizeSuffix(double value, int decimal, String suffix) {
        String format = String.format(Locale.ENGLISH, "%%1.%df %%s", decimal);
        return String.format(Locale.ENGLISH, format, value, suffix);
    }
}
