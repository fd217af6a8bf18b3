/*
 * Builds the check that runs before linking an SNS id. It uses the signed-in credential and NPSN
 * crypto, and the outcome is read from the plain NXToyResult error fields.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import java.util.Map;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * POST /sdk/v2/validateLinkMemIDtoNPSN.nx as the signed-in user: may the SNS id link to this account? INVALID_NPSN when it is linked to another one.
 */
public class NXToyValidateLinkMemIDtoNPSNRequest extends NXToyBoltV2Request {
    public NXToyValidateLinkMemIDtoNPSNRequest(int snsType, String memID) {
        // The session credential names the account that the SNS id would be linked to.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("snsType", snsType);
        messageBody.put("memID", memID);
        setMessageBody(messageBody);
        // No result set is read; the code in the common result fields carries the answer, such as
        // INVALID_NPSN.
        setResultClass(NXToyResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "validateLinkMemIDtoNPSN";
    }
}
