package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;

/**
 * A request to the Bolt (toy) server; the subclass adds its path, e.g. "/sdk/enterToy.nx".
 */
public class NXToyBoltRequest extends NXToyRequest {
    public NXToyBoltRequest(NXPAuthRequestCredential credential, NXToyCryptoType requestCryptoType,
                            NXToyCryptoType responseCryptoType) {
        super(ServerType.Bolt, credential, requestCryptoType, responseCryptoType);
    }
}
