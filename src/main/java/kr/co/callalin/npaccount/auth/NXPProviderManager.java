/*
 * Hands out one authentication plugin per login type. Each plugin is built on first request and
 * cached for later calls. Three login types are constructed here with the application context from
 * NXPApplicationManager. Every other type is delegated to the platform UI layer's provider manager
 * of the same name. A type for which no plugin is built is never cached, so each later request
 * tries to create it again.
 */
package kr.co.callalin.npaccount.auth;

import android.content.Context;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.beanfun.NUIBeanfun;
import kr.co.callalin.android.sns.nxarena.NUIArena;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;

/** The sign-in providers by login type, each made once. */
public class NXPProviderManager {
    /**
     * Created eagerly when the class loads; construction only allocates the empty map.
     */
    private static final NXPProviderManager instance = new NXPProviderManager();
    /**
     * HashMap is not thread-safe, so every access goes through the synchronized getProvider.
     */
    private final Map<Integer, NPAuthPlugin> providers = new HashMap<>();

    public static NXPProviderManager getInstance() {
        return instance;
    }

    /** The provider of the login type, or null when the program has none. */
    public synchronized NPAuthPlugin getProvider(int loginType) {
        NPAuthPlugin provider = providers.get(loginType);
        // Only non-null plugins are ever stored, so null here means this type has not been built
        // yet.
        if (provider == null) {
            provider = create(NXPApplicationManager.getInstance(), loginType);
            if (provider != null) {
                providers.put(loginType, provider);
            }
        }
        return provider;
    }

    private NPAuthPlugin create(Context context, int loginType) {
        if (loginType == NXToyLoginType.LoginTypeBeanfun.getValue()) {
            return new NUIBeanfun(context);
        } else if (loginType == NXToyLoginType.LoginTypeNXArena.getValue()) {
            return new NUIArena(context);
        } else if (loginType == NXToyLoginType.LoginTypeNXCom.getValue()) {
            return new NPNexonCom(context);
        }
        // Fallback for any type not matched above. Whatever it returns, null included, goes back
        // to getProvider, which caches only non-null results.
        return com.callalin.platform.ui.auth.provider.NXPProviderManager.getInstance().createProvider(context, loginType);
    }
}
