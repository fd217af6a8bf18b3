package com.callalin.platform.auth.model;

import java.util.Arrays;

/**
 * What a provider's sign-in hands to the SDK's sign-in request: the login type, the provider's user id,
 * its credential (access token or password, kept as its own copy of the characters so it can be cleared),
 * the email and, for Facebook, the business token; a web sign-in adds its ticket.
 */
public class NXPProviderAuthenticationInfo {
    private final int loginType;
    private final String id;
    private final char[] passwordChars;
    private final String email;
    private final String fbBizToken;
    private String ticket;

    public NXPProviderAuthenticationInfo(int loginType, String id, char[] passwordChars) {
        this(loginType, id, passwordChars, null, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, char[] passwordChars, String email) {
        this(loginType, id, passwordChars, email, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, char[] passwordChars, String email, String fbBizToken) {
        this.loginType = loginType;
        this.id = id;
        this.passwordChars = passwordChars == null ? null : passwordChars.clone();
        this.email = email;
        this.fbBizToken = fbBizToken;
    }

    /** A copy of base (an empty one of loginType when base is null), for the subclasses that add to it. */
    protected NXPProviderAuthenticationInfo(Integer loginType, NXPProviderAuthenticationInfo base) {
        this(loginType != null ? loginType : base == null ? 0 : base.loginType,
                base == null ? null : base.id, base == null ? null : base.passwordChars,
                base == null ? null : base.email, base == null ? null : base.fbBizToken);
        this.ticket = base == null ? null : base.ticket;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getId() {
        return id;
    }

    public char[] getPasswordChars() {
        return passwordChars;
    }

    public void clearPasswordChars() {
        if (passwordChars != null) {
            Arrays.fill(passwordChars, '\0');
        }
    }

    public String getEmail() {
        return email;
    }

    /** The e-mail, under the name the platform UI reads it by. */
    public String getEmailId() {
        return email;
    }

    public String getFbBizToken() {
        return fbBizToken;
    }

    public String getTicket() {
        return ticket;
    }

    /** Whether a web sign-in gave a ticket (the terms are then agreed with it). */
    public boolean hasValidTicket() {
        return ticket != null && !ticket.isEmpty();
    }

    /** Sets the ticket of a web sign-in on the info it was given. */
    public static class UpdateBuilder {
        private final NXPProviderAuthenticationInfo info;

        public UpdateBuilder(NXPProviderAuthenticationInfo info) {
            this.info = info;
        }

        public UpdateBuilder setTicket(String ticket) {
            info.ticket = ticket;
            return this;
        }

        public NXPProviderAuthenticationInfo build() {
            return info;
        }
    }
}
