/*
 * Builds the signed-in form of the terms agreement. The session's auth credential is read when the
 * request is constructed, NPSN crypto is used both ways, and the body carries only the term list.
 * Unlike the ticket form, it needs an existing session.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult;

/**
 * POST /sdk/v2/agreeTermsWithoutUpdateToyToken.nx {"terms"}, signed in: NXPAgreeTermsWithoutUpdateToyTokenResult.
 */
public class NXPAgreeTermsWithoutUpdateToyTokenRequest extends NXToyBoltV2Request {
    public NXPAgreeTermsWithoutUpdateToyTokenRequest(List<NXToyTerm> termsList) {
        // The credential is read at construction, not at sending. Build the request right before
        // posting it if the session may change in between.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> body = new HashMap<>();
        body.put("terms", termsList);
        setMessageBody(body);
        setResultClass(NXPAgreeTermsWithoutUpdateToyTokenResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "agreeTermsWithoutUpdateToyToken";
    }
}
