package com.callalin.platform.auth;

import android.app.Activity;

/**
 * A provider that signs the user in to its own service and hands back what the SDK's sign-in sends.
 */
public interface NXPSignIn {
    void signIn(Activity activity, NXPProviderAuthenticationListener listener);
}
