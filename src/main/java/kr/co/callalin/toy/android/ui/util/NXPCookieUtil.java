package kr.co.callalin.toy.android.ui.util;

import android.webkit.CookieManager;

/** Web view cookie helpers. */
public class NXPCookieUtil {
    /** Removes the session cookies, then runs the callback. */
    public static void removeSessionCookies(Runnable callback) {
        CookieManager.getInstance().removeSessionCookies(removed -> {
            if (callback != null) {
                callback.run();
            }
        });
    }
}
