package com.callalin.core.requestpostman.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;

/**
 * A Bolt request of the second API version, addressed by its end point: /sdk/v2/{endPoint}.nx.
 */
public abstract class NXToyBoltV2Request extends NXToyBoltRequest {
    protected NXToyBoltV2Request(NXPAuthRequestCredential credential, NXToyCryptoType requestCryptoType,
                                 NXToyCryptoType responseCryptoType) {
        super(credential, requestCryptoType, responseCryptoType);
    }

    protected abstract String getEndPoint();

    @Override
    protected String getPath() {
        return "/sdk/v2/" + getEndPoint() + ".nx" + super.getPath();
    }
}
