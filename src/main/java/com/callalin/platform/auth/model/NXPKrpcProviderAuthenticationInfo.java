package com.callalin.platform.auth.model;

/**
 * A provider's authentication info after the Nexon OTP step: the security id or token it ended with
 * and the member serial number.
 */
public class NXPKrpcProviderAuthenticationInfo extends NXPProviderAuthenticationInfo {
    private final String securityToken;
    private final Long memberSN;

    public NXPKrpcProviderAuthenticationInfo(Integer providerType, NXPProviderAuthenticationInfo base,
                                             String securityToken, Long memberSN) {
        super(providerType, base);
        this.securityToken = securityToken;
        this.memberSN = memberSN;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public Long getMemberSN() {
        return memberSN;
    }
}
