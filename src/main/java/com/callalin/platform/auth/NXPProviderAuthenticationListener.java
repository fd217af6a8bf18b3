package com.callalin.platform.auth;

import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

/**
 * The end of a provider's sign-in (or of a step such as OTP that adds to its authentication info).
 */
public interface NXPProviderAuthenticationListener {
    void onSuccess(NXPProviderAuthenticationInfo providerAuthenticationInfo);

    void onFailure(NXPAuthError authError);
}
