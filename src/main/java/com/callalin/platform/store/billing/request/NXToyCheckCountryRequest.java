/*
 * Builds a POST to the check-country endpoint with the client, user and item ids as its body,
 * using COMMON crypto both ways. The reply is parsed into NXToyCheckCountryResult, whose flag says
 * whether the item may be bought.
 */
package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.store.billing.result.NXToyCheckCountryResult;

import java.util.HashMap;
import java.util.Map;

/** POST /sdk/checkCountry.nx {clientId, userId, itemId} on the toy server: NXToyCheckCountryResult. */
public class NXToyCheckCountryRequest extends NXToyBoltRequest {
    public NXToyCheckCountryRequest(String clientId, String userId, String itemId) {
        // The session's auth credential is read when the request is built, the same way
        // NXToyStampRequest reads it.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/sdk/checkCountry.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("clientId", clientId);
        body.put("userId", userId);
        body.put("itemId", itemId);
        // A fresh map each time, so no caller state goes into the body.
        setMessageBody(body);
        setResultClass(NXToyCheckCountryResult.class);
    }
}
