/*
 * Builds an account-deletion request that carries no fields. The user is identified only by the
 * session credential read in the constructor, with NPSN crypto both ways.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPToyDeleteAccountResult;

/**
 * POST /sdk/v2/deleteAccount.nx, signed in: deletes the account: NXPToyDeleteAccountResult.
 */
public class NXPDeleteAccountRequest extends NXToyBoltV2Request {
    public NXPDeleteAccountRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        // The body is an empty map rather than absent. NXPGetLoginHistoryRequest, by contrast,
        // sets no body at all.
        Map<String, Object> body = new HashMap<>();

        setMessageBody(body);
        setResultClass(NXPToyDeleteAccountResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "deleteAccount";
    }
}
