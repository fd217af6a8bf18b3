/*
 * Covers emptiness and blankness tests, defaults, email checks and masking, query-string parsing
 * and Base64 text. The checks and most of the conversions answer null input with false, an empty
 * result or the default, but formatString and both Base64 directions pass their input straight to
 * the platform.
 */
package com.callalin.core.util;

import android.util.Base64;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Null-safe string checks and small conversions. "Null" in isNull/isNotNull means null or empty.
 */
public final class NXStringUtil {
    private NXStringUtil() {
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isNullOrEmpty(text);
    }

    public static boolean isNull(CharSequence text) {
        return isNullOrEmpty(text);
    }

    public static boolean isNotNull(CharSequence text) {
        return !isNull(text);
    }

    public static boolean isNullOrBlank(CharSequence text) {
        // trim() removes only characters up to U+0020, so text of spaces, tabs or newlines is
        // blank but a non-breaking space is not.
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isNullOrBlank(text);
    }

    public static String getOrEmpty(String text) {
        return text == null ? "" : text;
    }

    public static String getOrDefault(String text, String defaultText) {
        // Empty text also falls back to the default, unlike getOrEmpty, which replaces only null.
        return isNullOrEmpty(text) ? defaultText : text;
    }

    public static boolean isValidEmail(CharSequence text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * Shows the first two characters of the local part and masks the rest, keeping the domain:
     * "abcdef@mail.example" gives "ab****@mail.example", "a@b.example" gives "*@b.example".
     */
    public static String getMaskedEmail(String email) {
        if (isNullOrEmpty(email)) {
            return "";
        }
        int at = email.indexOf('@');
        String local = at < 0 ? email : email.substring(0, at);
        int shown = local.length() > 2 ? 2 : 0;
        StringBuilder masked = new StringBuilder(local.substring(0, shown));
        for (int i = shown; i < local.length(); i++) {
            masked.append('*');
        }
        // Without an '@' the whole text counts as the local part, so "abcdef" gives "ab****".
        return at < 0 ? masked.toString() : masked + email.substring(at);
    }

    /** "a=1&b=x%20y" (an optional leading '?' allowed) to {a=1, b=x y}, in order. */
    public static Map<String, String> parseQueryString(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (isNullOrEmpty(query)) {
            return map;
        }
        // Only one leading '?' is dropped.
        String text = query.startsWith("?") ? query.substring(1) : query;
        for (String pair : text.split("&")) {
            // Empty pieces, such as the one between "&&", are skipped.
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' splits, so "k=a=b" maps k to "a=b", and a piece with no '=' maps
            // to "".
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // A repeated key takes the later value but keeps its first position in the map.
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String text) {
        try {
            // '+' also decodes to a space, and a bad escape such as "%zz" throws
            // IllegalArgumentException, which returns the raw text.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    public static String formatString(String format, Object... args) {
        // The device locale shapes numbers, so "%.1f" of 1.5 gives "1,5" under a German locale.
        return String.format(Locale.getDefault(), format, args);
    }

    public static String base64DecodeStr(String encoded) {
        return base64DecodeStr(encoded, Base64.DEFAULT);
    }

    /** The UTF-8 text of the Base64 data; "" for data that is not Base64. */
    public static String base64DecodeStr(String encoded, int flags) {
        try {
            // Bytes that are not valid UTF-8 become replacement characters instead of an error.
            return new String(Base64.decode(encoded, flags), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static String base64EncodeStr(String text, int flags) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), flags);
    }
}
