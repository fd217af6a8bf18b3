/*
 * Builds the purchase-history lookup for one user. The constructor sets the POST method, the path,
 * a body holding only the guid, and NXPEventKeysPurchaseHistoriesResult as the class the answer is
 * parsed into.
 */
package kr.co.callalin.npaccount.eventkeys.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysPurchaseHistoriesResult;

/**
 * POST /sdk/getPurchaseHistories.nx {"guid"} (COMMON crypto both ways): the user's purchases.
 */
public class NXPPurchaseHistoriesRequest extends NXToyBoltRequest {
    public NXPPurchaseHistoriesRequest(String guid) {
        // No credential is passed and both directions use COMMON crypto. The meta-info requests
        // differ: they pass the session's credential and use NPSN crypto.
        super(null, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/sdk/getPurchaseHistories.nx");
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("guid", guid);
        setMessageBody(messageBody);
        setResultClass(NXPEventKeysPurchaseHistoriesResult.class);
    }
}
