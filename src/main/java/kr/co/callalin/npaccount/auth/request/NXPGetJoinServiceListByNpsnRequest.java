/*
 * Asks, as the signed-in user, for the games the user has joined.
 * NXToyAuthManager.getServiceListByUser builds this request and passes the caller's listener
 * straight to the postman.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;

/**
 * POST /sdk/v2/getJoinServiceListByNpsn.nx {"memType"}, signed in: the games the user plays: NXPGetJoinServiceListByNpsnResult.
 */
public class NXPGetJoinServiceListByNpsnRequest extends NXToyBoltV2Request {
    public NXPGetJoinServiceListByNpsnRequest(int loginType) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> body = new HashMap<>();
        // The login type goes in as memType without any mapping; the caller's integer is sent
        // unchanged.
        body.put("memType", loginType);
        setMessageBody(body);
        setResultClass(NXPGetJoinServiceListByNpsnResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "getJoinServiceListByNpsn";
    }
}
