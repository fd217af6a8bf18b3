/*
 * Keeps, per Eve placement, the day the user hid it. A lazily built singleton wraps one private
 * SharedPreferences file, and each placement id gets its own key.
 */
package kr.co.callalin.npaccount.eve;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Eve's own preferences: per placement, the UTC day (yyyyMMdd) on which the user asked not to see it again.
 */
public class NXPEvePrefCtl {
    private static final String PREF_NAME = "NXPEvePref";
    private static final String KEY_TODAY_DISABLED = "eveTodayDisabledDate_";
    private static NXPEvePrefCtl instance;

    private final SharedPreferences preferences;

    private NXPEvePrefCtl(Context context) {
        // The application context is used so the singleton does not hold on to the Activity that
        // first asked for it; that first caller's context is the one kept.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized NXPEvePrefCtl getInstance(Context context) {
        if (instance == null) {
            instance = new NXPEvePrefCtl(context);
        }
        return instance;
    }

    public String getEveTodayDisabledDate(String placementId) {
        // The key is the prefix plus the id, so placement "main" is read from
        // "eveTodayDisabledDate_main"; a placement never set gives the empty default.
        return preferences.getString(KEY_TODAY_DISABLED + placementId, "");
    }

    public void setEveTodayDisabledDate(String placementId, String date) {
        // apply writes to disk in the background, but a following get already sees the new value
        // in memory.
        preferences.edit().putString(KEY_TODAY_DISABLED + placementId, date).apply();
    }
}
