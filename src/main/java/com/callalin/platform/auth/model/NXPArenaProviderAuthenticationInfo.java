/*
 * Extends a provider's authentication info with the Arena two-factor results. The parent
 * constructor copies the base's login type, id, credential, email, token and ticket. The platform
 * user id, security id, device identifier and security state are added as read-only values.
 */
package com.callalin.platform.auth.model;

/**
 * A provider's authentication info after the Arena two-factor step.
 */
public class NXPArenaProviderAuthenticationInfo extends NXPProviderAuthenticationInfo {
    private final String platformUserId;
    private final String securityId;
    private final String deviceIdentifier;
    private final int securityState;

    public NXPArenaProviderAuthenticationInfo(NXPProviderAuthenticationInfo base, String platformUserId,
                                              String securityId, String deviceIdentifier, int securityState) {
        // A null login type makes the copy keep the base's own type.
        super(null, base);
        this.platformUserId = platformUserId;
        this.securityId = securityId;
        this.deviceIdentifier = deviceIdentifier;
        this.securityState = securityState;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public String getSecurityId() {
        return securityId;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public int getSecurityState() {
        return securityState;
    }
}
