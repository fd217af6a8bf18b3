/*
 * Request model only: the constructor builds the whole call, and the postman that receives it
 * sends it and parses the answer into the result class.
 */
package kr.co.callalin.npaccount.policy;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;

/** POST /sdk/putFundsSettlementPolicy.nx {birthday: "yyyyM"} on the toy server: NXToyFundsSettlementPolicyResult. */
public class NXToyPutFundsSettlementPolicyRequest extends NXToyBoltRequest {
    public NXToyPutFundsSettlementPolicyRequest(String birthday) {
        // Signed with the current session's auth credential, with COMMON crypto for both the
        // request and the answer.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/sdk/putFundsSettlementPolicy.nx");
        Map<String, Object> body = new HashMap<>();
        // The date string is sent unchanged; its format is left to the caller.
        body.put("birthday", birthday);
        setMessageBody(body);
        setResultClass(NXToyFundsSettlementPolicyResult.class);
        setRequestTag(NXToyRequestTag.GetPolicyList.getValue());
    }
}
