/*
 * Null-safe emptiness checks: a null string or collection counts as empty, the same as one of
 * length zero.
 */
package kr.co.callalin.npaccount.stats.analytics.util;

import java.util.Collection;

public class NPAEmptyUtil {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }
}
