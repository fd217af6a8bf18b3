/*
 * Builds the request that sends the password-reset mail for a pending N-mode sign-in. The body
 * holds the email id and a language code, and the answer is the plain NXToyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * POST /sdk/v2/sendEmailForUnprotectNUser.nx {"emailId", "languageCode"}: sends the password-reset mail to the
 * Arena user whose sign-in is pending (an N-mode user): NXToyResult.
 */
public class NXPSendEmailForUnprotectNUserRequest extends NXToyBoltV2Request {
    public NXPSendEmailForUnprotectNUserRequest(String emailId, String languageCode) {
        // No credential is passed (null), and COMMON crypto is used both ways.
        super(null, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> body = new HashMap<>();
        body.put("emailId", emailId);
        body.put("languageCode", languageCode);
        setMessageBody(body);
        // Success or failure is read from the common result fields alone.
        setResultClass(NXToyResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "sendEmailForUnprotectNUser";
    }
}
