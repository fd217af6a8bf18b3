/*
 * Builds the request that gets a Nexon.com account's serial number from its id and password. The
 * password is sent as Base64 text, with no credential, and the answer is read into
 * NXToyNexonSNResult.
 */
package kr.co.callalin.npaccount.auth.request;

import android.util.Base64;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core_ktx.core.utils.NXPByteUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

/**
 * POST /sdk/v2/getNexonSNByNXKLogin.nx {"userID", "passwd" (Base64)}: the Nexon.com account's serial number: NXToyNexonSNResult.
 */
public class NXToyGetNexonSNByNXKLoginRequest extends NXToyBoltV2Request {
    public NXToyGetNexonSNByNXKLoginRequest(String id, char[] password) {
        super(null, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> body = new HashMap<>();
        body.put("userID", id);
        // A clone of the password is converted, so the caller's array is never handed to the
        // converter. NO_WRAP keeps the encoded text free of line breaks. A null password throws at
        // clone().
        body.put("passwd", Base64.encodeToString(NXPByteUtil.charArrayToBytes(password.clone()), Base64.NO_WRAP));
        setMessageBody(body);
        setResultClass(NXToyNexonSNResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "getNexonSNByNXKLogin";
    }
}
