/*
 * Looks up the security state after the OTP page from four caller-supplied values, all put in the
 * body unchanged. It attaches the session credential as read at construction. Unlike the signed-in
 * requests here, which use NPSN crypto, it uses COMMON crypto both ways.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPGetUserSecurityInfoLookupResponse;

/**
 * POST /sdk/v2/getUserSecurityInfoLookup.nx: the security state after the OTP page (a registered device, or not).
 */
public class NXPGetUserSecurityInfoLookupRequest extends NXToyBoltV2Request {
    public NXPGetUserSecurityInfoLookupRequest(String clientIdentifier, String otpDeviceIdentifier, String securityId, int securityState) {
        // This is the only request in this package that pairs the session credential with COMMON
        // crypto. The ticket form pairs COMMON with no credential.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("clientIdentifier", clientIdentifier);
        messageBody.put("otpDeviceIdentifier", otpDeviceIdentifier);
        messageBody.put("securityId", securityId);
        // securityState is sent as the int given; its value is not checked here.
        messageBody.put("securityState", securityState);
        setMessageBody(messageBody);
        setResultClass(NXPGetUserSecurityInfoLookupResponse.class);
    }

    @Override
    protected String getEndPoint() {
        return "getUserSecurityInfoLookup";
    }
}
