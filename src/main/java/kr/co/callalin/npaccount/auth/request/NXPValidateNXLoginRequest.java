/*
 * Builds the request that checks a Nexon.com id and password without signing in. The password char
 * array is turned into Base64 text for the body, and the answer is read into
 * NXPValidateNXLoginResult.
 */
package kr.co.callalin.npaccount.auth.request;

import android.util.Base64;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core_ktx.core.utils.NXPByteUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPValidateNXLoginResult;

/**
 * POST /sdk/v2/validateNXLogin.nx {"userID", "passwd" (Base64)}: checks a Nexon.com id and password: NXPValidateNXLoginResult.
 */
public class NXPValidateNXLoginRequest extends NXToyBoltV2Request {
    public NXPValidateNXLoginRequest(String id, char[] password) {
        super(null, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> body = new HashMap<>();
        body.put("userID", id);
        // The bytes come from a clone of the password, so the caller's array is never handed to
        // the converter. NO_WRAP keeps the Base64 text on one line, without the newline that the
        // default flag adds every 76 characters. A null password would throw a
        // NullPointerException at clone().
        body.put("passwd", Base64.encodeToString(NXPByteUtil.charArrayToBytes(password.clone()), Base64.NO_WRAP));
        setMessageBody(body);
        setResultClass(NXPValidateNXLoginResult.class);
    }

    @Override
    protected String getEndPoint() {
        // Must match the endpoint name in the class comment.
        return "validateNXLogin";
    }
}
