/*
 * Builds the terms-agreement request for a signed-in user. The constructor puts the chosen terms
 * and the iivKey in the body, sends them with the session credential and NPSN crypto, and reads
 * the answer into NXToyAgreeTermResult.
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

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;

/**
 * POST /sdk/v2/agreeTerms.nx {"terms", "iivKey"}, signed in: the agreement, and a new NP token: NXToyAgreeTermResult.
 */
public class NXToyAgreeTermsRequest extends NXToyBoltV2Request {
    public NXToyAgreeTermsRequest(List<NXToyTerm> termsList, String iivKey) {
        // NPSN crypto is used both ways, as in the other requests here that act for the signed-in
        // account.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> body = new HashMap<>();
        // The list of NXToyTerm objects is put into the body as is; each term is serialised with
        // the rest of the body.
        body.put("terms", termsList);
        body.put("iivKey", iivKey);
        setMessageBody(body);
        setResultClass(NXToyAgreeTermResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "agreeTerms";
    }
}
