package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import java.util.Map;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * POST /sdk/v2/linkKakaoIDtoNPSN.nx as the signed-in user: links the Kakao id (and member key) to this account, in place of any earlier link of either.
 */
public class NXToyLinkKakaoIDtoNPSNRequest extends NXToyBoltV2Request {
    public NXToyLinkKakaoIDtoNPSNRequest(int snsType, String memID, String memberKey) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("snsType", snsType);
        messageBody.put("memID", memID);
        messageBody.put("memberKey", memberKey);
        setMessageBody(messageBody);
        setResultClass(NXToyResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "linkKakaoIDtoNPSN";
    }
}
