/*
 * Small helpers for null-or-empty checks on lists and strings, and for encoding a string's UTF-8
 * bytes as Base64.
 */
package com.callalin.platform.store.internal;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class Utility {
    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static boolean isNotEmpty(String string) {
        return !isNullOrEmpty(string);
    }

    public static String base64EncodeStr(String string) {
        // NO_WRAP keeps the Base64 output on a single line with no line breaks.
        return Base64.encodeToString(string.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
