/*
 * Builds a POST to the market-products endpoint with the market, client, product ids, country and
 * option as its body. The reply is parsed into NXToyMarketProductsResult, which lists the ids the
 * market sells.
 */
package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.platform.store.billing.result.NXToyMarketProductsResult;

import java.util.HashMap;
import java.util.Map;

/** POST /sdk/marketProducts.nx {marketType, clientId, pids (Base64 JSON array), country, option}: the ids sold there. */
public class NXToyMarketProductsRequest extends NXToyBoltRequest {
    public NXToyMarketProductsRequest(String marketType, String clientId, String pids, String country, String option) {
        // No credential is passed here, while the check-country and stamp requests pass the
        // session's credential.
        super(null, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/sdk/marketProducts.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("marketType", marketType);
        body.put("clientId", clientId);
        // The pids string goes into the body as given, so the caller must already have
        // Base64-encoded the JSON array, for example with Utility.base64EncodeStr.
        body.put("pids", pids);
        body.put("country", country);
        body.put("option", option);
        setMessageBody(body);
        setResultClass(NXToyMarketProductsResult.class);
    }
}
