/*
 * Builds the request that asks which of the given Eve placement ids may be shown. The constructor
 * sets everything: the session's auth credential, NPSN crypto both ways, POST, the path, a one-key
 * body and the class the answer is read into.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPGetVisibleEvePlacementsResult;

/**
 * Asks the toy server which of the given Eve placements the user may see: POST /sdk/getVisibleEvePlacements.nx
 * {"placementIDs"}.
 */
public class NXPGetVisibleEvePlacementsRequest extends NXToyBoltRequest {
    public NXPGetVisibleEvePlacementsRequest(List<String> placementIDs) {
        // The session credential is read once, when the request is built, so a request built
        // before sign-in keeps the credential that was current then.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        // This class extends the non-V2 base, so it appends its own path here; the V2 requests
        // below supply an endpoint name through getEndPoint instead.
        addPathToHttpURL("/sdk/getVisibleEvePlacements.nx");
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("placementIDs", placementIDs);
        setMessageBody(messageBody);
        setResultClass(NXPGetVisibleEvePlacementsResult.class);
    }
}
