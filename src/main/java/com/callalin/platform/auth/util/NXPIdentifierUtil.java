package com.callalin.platform.auth.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * Identifiers of the OTP steps: a fresh one per authentication, and the device's own
 * ("android:model:sdk:installId"; its fourth field is the device id that device registration sends).
 */
public final class NXPIdentifierUtil {
    private static final String PREFERENCE = "NXPIdentifierUtil";
    private static final String KEY_INSTALL_ID = "otpDeviceId";

    private NXPIdentifierUtil() {
    }

    public static String generateOtpAuthIdentifier() {
        return UUID.randomUUID().toString();
    }

    public static synchronized String getOtpDeviceIdentifier(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        String installId = preferences.getString(KEY_INSTALL_ID, null);
        if (installId == null) {
            installId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_INSTALL_ID, installId).apply();
        }
        return "android:" + Build.MODEL.replace(':', '_') + ":" + Build.VERSION.SDK_INT + ":" + installId;
    }
}
