package com.callalin.core.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Device values for the servers. The app set id is this app's own random id (scope 1: app), made once and
 * kept; no Play services run here.
 */
public class NXPDevice {

    private static final int APP_SET_ID_SCOPE_APP = 1;
    private static final NXPDevice instance = new NXPDevice();

    public static NXPDevice getInstance() {
        return instance;
    }

    public synchronized String getAppSetId() {
        SharedPreferences preferences = NXPApplicationManager.getInstance().getSharedPreferences("NXPDevice", Context.MODE_PRIVATE);
        String appSetId = preferences.getString("appSetId", null);
        if (appSetId == null) {
            appSetId = UUID.randomUUID().toString();
            preferences.edit().putString("appSetId", appSetId).apply();
        }
        return appSetId;
    }

    public int getAppSetIdScope() {
        return APP_SET_ID_SCOPE_APP;
    }
}
