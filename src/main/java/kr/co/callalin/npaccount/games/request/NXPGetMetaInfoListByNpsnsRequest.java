/*
 * Builds the request for the game meta info of several accounts, signed as the current session.
 * The body holds only the NPSN list, and the answer is parsed into NXPGameMetaInfoListResult.
 */
package kr.co.callalin.npaccount.games.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoListResult;

/**
 * POST /sdk/v2/getMetaInfoListByNpsns.nx as the signed-in user: the game meta info of each account (NXPGameMetaInfoListResult).
 */
public class NXPGetMetaInfoListByNpsnsRequest extends NXToyBoltV2Request {
    public NXPGetMetaInfoListByNpsnsRequest(List<String> npsns) {
        // The credential is read from the session when the request is built, so building it before
        // sign-in captures whatever credential the session holds at that moment.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("npsns", npsns);
        setMessageBody(messageBody);
        setResultClass(NXPGameMetaInfoListResult.class);
    }

    @Override
    protected String getEndPoint() {
        // Only the endpoint name is given here; unlike the COMMON requests, no addPathToHttpURL
        // call is made.
        return "getMetaInfoListByNpsns";
    }
}
