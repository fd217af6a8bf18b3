/*
 * Builds the request that stores one key/value pair of the signed-in account's game meta info,
 * along with its visibility flags. NXPGames.setMetaInfo sends it and passes the outcome to its
 * listener.
 */
package kr.co.callalin.npaccount.games.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import java.util.Map;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * POST /sdk/v2/setMetaInfo.nx as the signed-in user: sets the account's game meta info key to value, shown as publicFlags says.
 */
public class NXPSetMetaInfoRequest extends NXToyBoltV2Request {
    public NXPSetMetaInfoRequest(String key, String value, Map<String, String> publicFlags) {
        // Like the list request, it uses the session's credential and NPSN crypto both ways, read
        // at construction time.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("key", key);
        messageBody.put("value", value);
        // HashMap accepts a null value, so a null publicFlags still goes into the body as a
        // present key.
        messageBody.put("publicFlags", publicFlags);
        setMessageBody(messageBody);
        // The plain NXToyResult is the answer type, so callers get only the error code, text and
        // detail.
        setResultClass(NXToyResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "setMetaInfo";
    }
}
