/*
 * Builds the request that registers this device for Nexon OTP. The constructor puts the member
 * serial, the registration token and three identifiers into the body, and reads the answer as a
 * plain NXToyResult. getEndPoint names the V2 endpoint.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * POST /sdk/v2/registerMobileDeviceWithNexonOTP.nx: registers this device as the member's OTP device.
 */
public class NXPRegisterMobileDeviceWithNexonOTP extends NXToyBoltV2Request {
    public NXPRegisterMobileDeviceWithNexonOTP(long memberSN, String registrationToken, String otpDeviceIdentifier, String clientIdentifier, String deviceId) {
        // Unlike the pre-sign-in requests in this package, this one carries the session's auth
        // credential, with COMMON crypto both ways.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> messageBody = new HashMap<>();
        // memberSN is a long, boxed to Long, so a serial above the int range, such as 3000000000,
        // is kept whole.
        messageBody.put("memberSN", memberSN);
        messageBody.put("registrationToken", registrationToken);
        messageBody.put("otpDeviceIdentifier", otpDeviceIdentifier);
        messageBody.put("clientIdentifier", clientIdentifier);
        messageBody.put("deviceId", deviceId);
        setMessageBody(messageBody);
        // Only the common result fields are read; the answer has no request-specific result set.
        setResultClass(com.callalin.core.requestpostman.result.NXToyResult.class);
    }

    @Override
    protected String getEndPoint() {
        // Must match the endpoint name in the class comment.
        return "registerMobileDeviceWithNexonOTP";
    }
}
