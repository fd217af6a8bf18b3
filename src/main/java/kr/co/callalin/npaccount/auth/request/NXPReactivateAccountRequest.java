/*
 * Builds the reactivation request. The constructor sets POST, a three-key body and the plain
 * NXToyResult as the answer type, and getEndPoint gives the endpoint name that the V2 base works
 * from.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;

import java.util.HashMap;
import java.util.Map;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * POST /sdk/v2/reactivateAccount.nx {"memberID", "userID", "memType"}: reactivates an inactive account: NXToyResult.
 */
public class NXPReactivateAccountRequest extends NXToyBoltV2Request {
    public NXPReactivateAccountRequest(String memberId, String userID, int memberType) {
        // Passes null where the signed-in requests pass the session's auth credential, with COMMON
        // crypto both ways.
        super(null, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> body = new HashMap<>();
        body.put("memberID", memberId);
        body.put("userID", userID);
        // memberType is boxed to an Integer, so memType goes as a number while the two ids go as
        // strings.
        body.put("memType", memberType);
        setMessageBody(body);
        setResultClass(NXToyResult.class);
    }

    @Override
    protected String getEndPoint() {
        // Keep this equal to the endpoint name in the class comment, or the request is named after
        // a different endpoint.
        return "reactivateAccount";
    }
}
