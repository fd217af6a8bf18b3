/*
 * Carries the token and login terms that changed for the signed-in user, built through Builder; a
 * setter left uncalled leaves its field null, which the reader takes as unchanged.
 */
package com.callalin.platform.auth;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/**
 * The values of the signed-in user that changed (null: unchanged), for NXToySessionManager.onUpdateUser.
 */
public class NXPUpdatedUser {
    public final String npToken;
    public final List<NXToyTerm> loginTermsList;

    /**
     * The builder's list is kept as given, not copied.
     */
    private NXPUpdatedUser(Builder builder) {
        npToken = builder.npToken;
        loginTermsList = builder.loginTermsList;
    }

    public static class Builder {
        private String npToken;
        private List<NXToyTerm> loginTermsList;

        public Builder setNpToken(String npToken) {
            this.npToken = npToken;
            return this;
        }

        public Builder setLoginTermsList(List<NXToyTerm> loginTermsList) {
            this.loginTermsList = loginTermsList;
            return this;
        }

        public NXPUpdatedUser build() {
            return new NXPUpdatedUser(this);
        }
    }
}
