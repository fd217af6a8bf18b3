/*
 * Same shape as NXPDeleteAccountRequest: the signed-in credential read at construction, NPSN
 * crypto both ways and an empty map body. Only the endpoint name and the result class differ.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPEncryptForIdentityVerificationResponse;

/**
 * POST /sdk/v2/encryptForIdentityVerification.nx, signed in: the state and web token of the identity verification page: NXPEncryptForIdentityVerificationResponse.
 */
public class NXPEncryptForIdentityVerificationRequest extends NXToyBoltV2Request {
    public NXPEncryptForIdentityVerificationRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        // The empty body is built the same way as in the account deletion request.
        Map<String, Object> body = new HashMap<>();

        setMessageBody(body);
        setResultClass(NXPEncryptForIdentityVerificationResponse.class);
    }

    @Override
    protected String getEndPoint() {
        return "encryptForIdentityVerification";
    }
}
