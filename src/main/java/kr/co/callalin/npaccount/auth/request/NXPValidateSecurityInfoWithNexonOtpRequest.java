/*
 * Builds one request to a single endpoint in two forms. The constructor overload chosen by the
 * argument types fixes both the body keys and the result class. Both forms carry the session's
 * auth credential and use COMMON crypto.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPValidateNexonOtpSecurityInfoResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;

/**
 * POST /sdk/v2/validateSecurityInfoWithNexonOTP.nx: exchanges the OTP page's token for the toy security token;
 * for an Arena user, the Arena 2FA page's result token for the user's security id and state.
 */
public class NXPValidateSecurityInfoWithNexonOtpRequest extends NXToyBoltV2Request {
    /**
     * The OTP form sends memberSN, serviceKey and validationToken, and reads the answer into
     * NXPValidateNexonOtpSecurityInfoResult. Because the first parameter is a long, a call such as
     * (123L, key, token) picks this form, and so does an int first argument, which widens to long.
     */
    public NXPValidateSecurityInfoWithNexonOtpRequest(long memberSN, String serviceKey, String validationToken) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("memberSN", memberSN);
        messageBody.put("serviceKey", serviceKey);
        messageBody.put("validationToken", validationToken);
        setMessageBody(messageBody);
        setResultClass(NXPValidateNexonOtpSecurityInfoResult.class);
    }

    /**
     * The Arena form is chosen when the first argument is a String. It sends globalUserNo,
     * deviceId and mfaVerifyResultToken, so a String serial must not be passed here by mistake, or
     * the body gets the wrong keys.
     */
    public NXPValidateSecurityInfoWithNexonOtpRequest(String globalUserNo, String deviceId, String mfaVerifyResultToken) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("globalUserNo", globalUserNo);
        messageBody.put("deviceId", deviceId);
        messageBody.put("mfaVerifyResultToken", mfaVerifyResultToken);
        setMessageBody(messageBody);
        // The answer is read into a different class than in the OTP form, so callers must cast to
        // the type that matches the constructor they used.
        setResultClass(NXToyGetUserSecurityInfoResult.class);
    }

    @Override
    protected String getEndPoint() {
        // Both forms share this endpoint name; only the body and the result class tell them apart.
        return "validateSecurityInfoWithNexonOTP";
    }
}
