/*
 * Thin static wrappers over NUILoginUtil for the older screens. Each wrapper forwards its
 * arguments unchanged, and the two name lookups also pass NXPApplicationManager's instance as the
 * context. This way, callers such as NXPLoginViewAdapter need no Context of their own.
 */
package kr.co.callalin.toy.android.ui.auth.util;

import android.content.Context;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.ui.auth.util.NUILoginUtil;

/** The legacy screens' login helpers: NUILoginUtil's, with the application's context where they take none. */
public class NPLoginUIUtil {
    public static int getOrientation(Context context) {
        return NUILoginUtil.getOrientation(context);
    }

    public static String getNameFromLoginType(int loginType) {
        return NUILoginUtil.getNameFromLoginType(NXPApplicationManager.getInstance(), loginType);
    }

    public static String getUserNameAsLoginTypeText(NXToyLoginType loginType, String userName) {
        return NUILoginUtil.getUserNameAsLoginTypeText(NXPApplicationManager.getInstance(), loginType, userName);
    }

    public static int loginIconType(int loginType) {
        return NUILoginUtil.loginIconType(loginType);
    }
}
