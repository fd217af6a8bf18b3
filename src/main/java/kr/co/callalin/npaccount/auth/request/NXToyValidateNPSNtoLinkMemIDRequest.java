package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import java.util.Map;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * POST /sdk/v2/validateNPSNtoLinkMemID.nx as the signed-in user: is this account linked to the SNS id? KAKAO_NOT_CONNECTED when it is linked to none, INVALID_NPSN when to another.
 */
public class NXToyValidateNPSNtoLinkMemIDRequest extends NXToyBoltV2Request {
    public NXToyValidateNPSNtoLinkMemIDRequest(int snsType, String memID) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("snsType", snsType);
        messageBody.put("memID", memID);
        setMessageBody(messageBody);
        setResultClass(NXToyResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "validateNPSNtoLinkMemID";
    }
}
