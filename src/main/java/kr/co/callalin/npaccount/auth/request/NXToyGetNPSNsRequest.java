/*
 * Builds the request that looks up the accounts linked to each SNS member id. It uses the
 * signed-in credential and NPSN crypto and reads the answer into NXToyNPSNsResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNPSNsResult;

/**
 * POST /sdk/v2/getNPSNs.nx as the signed-in user: the accounts linked to each SNS id (NXToyNPSNsResult).
 */
public class NXToyGetNPSNsRequest extends NXToyBoltV2Request {
    public NXToyGetNPSNsRequest(int snsType, List<String> memIDs) {
        // The session credential is read when the request is built.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("snsType", snsType);
        // The id list is put into the body as given; an empty list sends an empty array.
        messageBody.put("memIDs", memIDs);
        setMessageBody(messageBody);
        setResultClass(NXToyNPSNsResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "getNPSNs";
    }
}
