/*
 * Builds the request that finds the serial number of a provider membership. It sends the login
 * type, the member id and two tokens without a credential, and reads the answer into
 * NXToyGetNexonSNByMembershipIdResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;

/**
 * POST /sdk/v2/getNexonSNByMembershipID.nx {"memType", "memID", "fbBizToken", "accessToken"}: the serial number of a provider's membership: NXToyGetNexonSNByMembershipIdResult.
 */
public class NXToyGetNexonSNByMembershipIdRequest extends NXToyBoltV2Request {
    public NXToyGetNexonSNByMembershipIdRequest(int loginType, String id, String fbBizToken, String accessToken) {
        // No credential is sent, since the serial number is what this request is looking up;
        // COMMON crypto is used both ways.
        super(null, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> body = new HashMap<>();
        // The login type goes under the key memType.
        body.put("memType", loginType);
        body.put("memID", id);
        // Both tokens are put even when null; HashMap accepts null values.
        body.put("fbBizToken", fbBizToken);
        body.put("accessToken", accessToken);
        setMessageBody(body);
        setResultClass(NXToyGetNexonSNByMembershipIdResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "getNexonSNByMembershipID";
    }
}
