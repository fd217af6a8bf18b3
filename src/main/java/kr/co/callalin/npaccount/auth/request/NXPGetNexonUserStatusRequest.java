/*
 * Sends the same body as the joined-service list: memType from the caller's login type. The answer
 * is read into the plain NXToyResult, so the caller judges the status by the result code alone.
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
 * POST /sdk/v2/getNexonUserStatus.nx {"memType"}, signed in: 0 while the membership exists: NXToyResult.
 */
public class NXPGetNexonUserStatusRequest extends NXToyBoltV2Request {
    public NXPGetNexonUserStatusRequest(int loginType) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> body = new HashMap<>();
        body.put("memType", loginType);
        setMessageBody(body);
        setResultClass(NXToyResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "getNexonUserStatus";
    }
}
