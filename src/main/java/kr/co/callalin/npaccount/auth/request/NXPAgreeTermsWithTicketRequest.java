/*
 * Builds a terms-agreement request that needs no session. No credential is passed and COMMON
 * crypto is used both ways. The user is named instead by the ticket, uuid and iivKey the caller
 * gives, which go into the body unchanged with the term list.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.model.NXToyTerm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;

/**
 * POST /sdk/v2/agreeTermsWithTicket.nx {"ticket", "uuid", "iivKey", "terms"}, before sign-in, by the ticket of the sign-in that asked for the terms: NXToyAgreeTermResult.
 */
public class NXPAgreeTermsWithTicketRequest extends NXToyBoltV2Request {
    public NXPAgreeTermsWithTicketRequest(String ticket, String uuid, String iivKey, List<NXToyTerm> termsList) {
        // A null credential is what lets this request be sent before any session exists.
        super(null, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> body = new HashMap<>();
        body.put("ticket", ticket);
        body.put("uuid", uuid);
        body.put("iivKey", iivKey);
        body.put("terms", termsList);
        setMessageBody(body);
        setResultClass(NXToyAgreeTermResult.class);
    }

    @Override
    protected String getEndPoint() {
        // Only the endpoint name is given here. Compare NXPGetUrlCallSettingsRequest, which
        // extends the non-V2 base and appends its full path itself.
        return "agreeTermsWithTicket";
    }
}
