package kr.co.callalin.android.sns.google.util;

import android.app.Activity;

/**
 * Google Play Games facts about the device.
 */
public class NXPGooglePlayGamesUtil {
    private static final String FEATURE_HPE = "com.google.android.play.feature.HPE_EXPERIENCE";

    /** Whether the app runs on Google Play Games for PC, which declares the HPE system feature. */
    public static boolean isHpePlatform(Activity activity) {
        return activity.getPackageManager().hasSystemFeature(FEATURE_HPE);
    }
}
