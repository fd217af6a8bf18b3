/*
 * Signed-in request for recent sign-ins, under NPSN crypto both ways, with the credential read at
 * construction.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.auth.result.NXPGetLoginHistoryResult;

/**
 * POST /sdk/v2/getLoginHistory.nx, signed in: the user's recent sign-ins (NXPGetLoginHistoryResult).
 */
public class NXPGetLoginHistoryRequest extends NXToyBoltV2Request {
    public NXPGetLoginHistoryRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        // Unlike the other requests here that carry no fields, this one sets no message body at
        // all, not even an empty map.
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPGetLoginHistoryResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "getLoginHistory";
    }
}
