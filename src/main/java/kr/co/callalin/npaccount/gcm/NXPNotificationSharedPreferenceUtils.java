/*
 * Keeps notification bookkeeping in one private preferences file: a counter that gives each
 * notification a fresh number, and a map from id to group name stored as JSON.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.util.NXJsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Notification bookkeeping kept in preferences: a running PendingIntent request code and the group ids in use.
 */
class NXPNotificationSharedPreferenceUtils {
    private static final String PREFERENCE_NAME = "NXPNotification";
    private static final String KEY_REQUEST_CODE = "requestCode";
    private static final String KEY_GROUPS_INFO = "groupsInfo";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** Each call gives the next code, so PendingIntents of different notifications stay apart. */
    static synchronized int getCurrentRequestCode(Context context) {
        // The first call returns 1. synchronized keeps two calls from reading the same old value,
        // and apply updates the in-memory value at once. Past Integer.MAX_VALUE, the int addition
        // wraps to a negative code.
        int requestCode = preferences(context).getInt(KEY_REQUEST_CODE, 0) + 1;
        preferences(context).edit().putInt(KEY_REQUEST_CODE, requestCode).apply();
        return requestCode;
    }

    static Map<Integer, String> getGroupsInfo(Context context) {
        String json = preferences(context).getString(KEY_GROUPS_INFO, null);
        // Gson reads the JSON object's keys back as Integer because of the TypeToken, since JSON
        // object keys are always strings.
        Map<Integer, String> groupsInfo = json == null ? null
                : NXJsonUtil.fromObject(json, new TypeToken<HashMap<Integer, String>>() {}.getType());
        // No stored value, or JSON that parses to null, gives a new empty mutable map.
        return groupsInfo == null ? new HashMap<>() : groupsInfo;
    }

    /**
     * The whole map is rewritten each time, so callers read, change and store it as one step.
     */
    static void setGroupsInfo(Context context, Map<Integer, String> groupsInfo) {
        preferences(context).edit().putString(KEY_GROUPS_INFO, NXJsonUtil.toJsonString(groupsInfo)).apply();
    }
}
