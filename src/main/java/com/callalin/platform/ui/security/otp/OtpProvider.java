package com.callalin.platform.ui.security.otp;

import android.app.Activity;

import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

/**
 * A second sign-in step: authenticates the user a provider has signed in (null: the stored OTP user).
 */
public interface OtpProvider {
    void authenticateWithOtp(Activity activity, NXPProviderAuthenticationInfo providerAuthenticationInfo,
                             NXPProviderAuthenticationListener listener);
}
