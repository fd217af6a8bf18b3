/*
 * Builds a POST to a stamp endpoint on the Store server type, signed with the session's
 * credential. Every body gets the store's client id and market type added before sending, and the
 * reply is parsed into NXToyStampResult.
 */
package com.callalin.platform.store.billing.request;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyStampResult;

import java.util.HashMap;
import java.util.Map;

/** POST /sdk/stamp/{endpoint} on the store (stamp) server, as the signed-in user: NXToyStampResult. */
public class NXToyStampRequest extends NXToyRequest {
    public NXToyStampRequest(String endpoint, Map<String, Object> body) {
        // ServerType.Store picks the server that the path is added to.
        super(ServerType.Store, NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/sdk/stamp/" + endpoint);
        // A non-null caller map is used as is, not copied, so the two keys below are written into
        // the caller's own map and replace any values it had for them.
        Map<String, Object> messageBody = body == null ? new HashMap<>() : body;
        // Both values are read from NexonStore when the request is built.
        messageBody.put("clientId", NexonStore.getClientId());
        messageBody.put("marketType", NexonStore.getMarketType());
        setMessageBody(messageBody);
        setResultClass(NXToyStampResult.class);
    }
}
