package kr.co.callalin.android.sns;

import android.app.Activity;

import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

/**
 * A provider that authorizes its user itself (an OAuth sign-in), so no web TPA page is needed.
 */
public interface NXPOAuthProvider {
    void performAuthorizationRequest(Activity activity, OAuthResultListener listener);

    interface OAuthResultListener {
        void onSuccess(NXPProviderAuthenticationInfo providerAuthenticationInfo);

        void onFailure(String errorMessage);
    }
}
