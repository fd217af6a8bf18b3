/*
 * Builds Arena's web page URLs by appending fixed paths to the ArenaFront server URL from the app
 * config, so a front of {front} gives {front}/terms, {front}/privacy and so on.
 */
package kr.co.callalin.android.sns.nxarena.util;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;

/** Arena's web pages, on the Arena front server. */
public class NXPArenaUtil {
    public static String getTermURL() {
        return getArenaFrontURL() + "/terms";
    }

    public static String getPolicyURL() {
        return getArenaFrontURL() + "/privacy";
    }

    public static String getResetPasswordURL() {
        return getArenaFrontURL() + "/account/password/reset";
    }

    public static String getCreateAccountURL() {
        return getArenaFrontURL() + "/account/signup";
    }

    private static String getArenaFrontURL() {
        // Read on every call, so a changed config applies to the next URL.
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.ArenaFront);
    }
}
