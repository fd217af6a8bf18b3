package kr.co.callalin.mdev.android.util;

import android.content.Context;

/**
 * Stand-in: the advertising id comes from Google Play services' advertising id service, which is
 * an ad service this build does not have. It answers as a device without an advertising id does:
 * an empty id, which the callers treat as "none" (event keys fall back to "android_id", the Bolt
 * gaid header is sent empty).
 */
public final class NXAdsUtil {
    public interface AdvertisingIdListener {
        void onResult(String advertisingId);
    }

    private static volatile String cachedAdvertisingId = "";

    private NXAdsUtil() {
    }

    public static String getCachedAdvertisingId() {
        return cachedAdvertisingId;
    }

    public static void getAdvertisingIdAfterCaching(Context context, AdvertisingIdListener listener) {
        if (listener != null) {
            listener.onResult(cachedAdvertisingId);
        }
    }
}
