/*
 * Adds a Turnstile challenge's token and action to a copy of a provider's authentication info.
 */
package com.callalin.platform.auth.model;

/**
 * A provider's authentication info with the token of a passed Turnstile challenge.
 */
public class NXPTurnstileProviderAuthenticationInfo extends NXPProviderAuthenticationInfo {
    private final String turnstileToken;
    private final String turnstileAction;

    public NXPTurnstileProviderAuthenticationInfo(NXPProviderAuthenticationInfo base, String turnstileToken, String turnstileAction) {
        // A null login type keeps the base's type; a null base gives an empty info of type 0.
        super(null, base);
        this.turnstileToken = turnstileToken;
        this.turnstileAction = turnstileAction;
    }

    public String getTurnstileToken() {
        return turnstileToken;
    }

    public String getTurnstileAction() {
        return turnstileAction;
    }
}
