package kr.co.callalin.android.sns;

import com.callalin.platform.auth.NXPOAuth;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.npaccount.auth.NXPProviderManager;

/**
 * The OAuth providers by login type: a sign-in provider that is also an OAuth one (NXPOAuth) authorizes
 * through its own sign-in.
 */
public class NXPOAuthManager {
    private static final NXPOAuthManager instance = new NXPOAuthManager();

    public static NXPOAuthManager getInstance() {
        return instance;
    }

    /** The OAuth provider of the login type, or null when that provider is no OAuth one. */
    public NXPOAuthProvider getProvider(int loginType) {
        NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(loginType);
        if (!(provider instanceof NXPOAuth) || !(provider instanceof NXPSignIn)) {
            return null;
        }
        return (activity, listener) -> ((NXPSignIn) provider).signIn(activity, new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(NXPProviderAuthenticationInfo info) {
                listener.onSuccess(info);
            }

            @Override
            public void onFailure(NXPAuthError error) {
                listener.onFailure(error.errorText + "(" + error.errorCode + ")");
            }
        });
    }
}
