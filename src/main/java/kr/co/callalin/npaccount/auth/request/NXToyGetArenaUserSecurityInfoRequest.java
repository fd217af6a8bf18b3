/*
 * Builds the Arena security-info request. The body comes from whichever
 * UserSecurityInfoOptionalBodyInterface implementation the caller passes, so one request class
 * serves several body shapes. The answer is read into NXToyGetUserSecurityInfoResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.request.model.UserSecurityInfoOptionalBodyInterface;
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;

/**
 * POST /sdk/v2/getArenaUserSecurityInfo.nx with an Arena security-info body: the user's second-factor
 * state (NXToyGetUserSecurityInfoResult).
 */
public class NXToyGetArenaUserSecurityInfoRequest extends NXToyBoltV2Request {
    public NXToyGetArenaUserSecurityInfoRequest(UserSecurityInfoOptionalBodyInterface body) {
        // Sent without a credential (null), with COMMON crypto both ways.
        super(null, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        // The supplied map is copied into a new HashMap, so later changes to the caller's map do
        // not change this body. The copy is shallow, and a null body throws here.
        setMessageBody(new HashMap<>(body.getUserSecurityInfoBody()));
        setResultClass(NXToyGetUserSecurityInfoResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "getArenaUserSecurityInfo";
    }
}
