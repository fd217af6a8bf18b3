/*
 * Shared helpers for the SDK: one Gson instance for JSON, turning stored log text back into
 * collections, formatting times, and closing streams while only logging close errors.
 */
package com.callalin.nexonanalyticssdk;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class NxUtils {
    static final Gson GSON = new Gson();

    /** A JSON object or array becomes a Map or List; any other text stays as it is. */
    static Object parseToMultiCollection(String text) {
        // Leading whitespace does not stop detection. On a parse error the original, untrimmed
        // text is returned.
        String trimmed = text.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                // With Object.class, Gson builds maps for objects and lists for arrays, with
                // numbers read as Double.
                return GSON.fromJson(trimmed, Object.class);
            } catch (JsonParseException e) {
                NxLogcat.e("parseToMultiCollection : " + e.getMessage());
            }
        }
        return text;
    }

    static String convertToTimeString(long timeMillis) {
        // Builds a new formatter on every call and formats in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeMillis));
    }

    static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            NxLogcat.e("close : " + e.getMessage());
        }
    }
}
