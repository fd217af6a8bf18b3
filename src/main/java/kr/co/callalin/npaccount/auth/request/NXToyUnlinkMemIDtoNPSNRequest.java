/*
 * Builds the request that removes this account's link to an SNS member key. It uses the signed-in
 * credential and NPSN crypto and reads the answer as a plain NXToyResult.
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
 * POST /sdk/v2/unlinkMemIDtoNPSN.nx as the signed-in user: ends this account's link to the SNS member key.
 */
public class NXToyUnlinkMemIDtoNPSNRequest extends NXToyBoltV2Request {
    public NXToyUnlinkMemIDtoNPSNRequest(int snsType, String memberKey) {
        // The session credential decides which account the link is removed from.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> messageBody = new HashMap<>();
        // Only the SNS type and the member key are sent; no member id is needed to unlink.
        messageBody.put("snsType", snsType);
        messageBody.put("memberKey", memberKey);
        setMessageBody(messageBody);
        setResultClass(NXToyResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "unlinkMemIDtoNPSN";
    }
}
