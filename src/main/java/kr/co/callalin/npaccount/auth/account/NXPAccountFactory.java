/*
 * Picks the Account implementation for an authentication environment and wires it with the shared
 * auth manager, the current session and the locale manager singletons.
 */
package kr.co.callalin.npaccount.auth.account;

import android.content.Context;

import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;

public class NXPAccountFactory {

    public static Account getAccount(Context context, NXPAuthenticationEnvironment environment) {
        NXToyAuthManager authManager = NXToyAuthManager.getInstance();
        NXToySession session = NXToySessionManager.getInstance().getSession();
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);

        // KRPC and TPA share one implementation. Only KRPC, TPA and ARENA are handled; any other
        // environment returns null, so callers must check the result.
        switch (environment) {
            case KRPC:
            case TPA:
                return new NXPKrpcAccount(context, localeManager, authManager, session);
            case ARENA:
                // The locale manager is handed over as the string reader that supplies every
                // message and alert text.
                return new NXPArenaAccount(localeManager, authManager, session);
            default:
                return null;
        }
    }
}
