package com.callalin.platform.settings;

import com.callalin.core.android.NXPApplicationConfigManager;

/** The SDK's options, as the application's manifest sets them. */
public class NXPOptionManager {
    private static final NXPOptionManager instance = new NXPOptionManager();

    public static NXPOptionManager getInstance() {
        return instance;
    }

    public NXPOptions getOptions() {
        return new NXPOptions(NXPApplicationConfigManager.getInstance().getGoogleSignInInsteadOfGcidLogin());
    }

    public static class NXPOptions {
        private final boolean googleSignInInsteadOfGcidLogin;

        NXPOptions(boolean googleSignInInsteadOfGcidLogin) {
            this.googleSignInInsteadOfGcidLogin = googleSignInInsteadOfGcidLogin;
        }

        /** A Google sign-in stands for the game center's (GCID) sign-in, so it connects the game center too. */
        public boolean isGoogleSignInInsteadOfGcidLogin() {
            return googleSignInInsteadOfGcidLogin;
        }
    }
}
