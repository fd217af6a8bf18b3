/*
 * Builds the request for the current terms of the given type. The answer is read into
 * NXToyTermsListResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;

/**
 * POST /sdk/v2/getTermsList.nx {"type"}: the current terms: NXToyTermsListResult.
 */
public class NXToyGetTermsListRequest extends NXToyBoltV2Request {
    public NXToyGetTermsListRequest(String termsType) {
        // Sent without a credential, with COMMON crypto both ways.
        super(null, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> body = new HashMap<>();
        // The type string goes into the body unchanged under the key type.
        body.put("type", termsType);
        setMessageBody(body);
        setResultClass(NXToyTermsListResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "getTermsList";
    }
}
