package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPGetUrlCallSettingsResult;

/**
 * POST /sdk/getUrlCallSettings.nx with {"placementIds": [...]}, for the signed-in user (NPSN crypto
 * both ways); the answer is NXPGetUrlCallSettingsResult.
 */
public class NXPGetUrlCallSettingsRequest extends NXToyBoltRequest {
    /**
     * Unlike the V2 requests in this package, this extends NXToyBoltRequest and overrides no
     * endpoint name. It appends its full path in the constructor instead.
     */
    public NXPGetUrlCallSettingsRequest(List<String> placementIds) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/sdk/getUrlCallSettings.nx");
        Map<String, Object> messageBody = new HashMap<>();
        // The list goes into the body as given; it is not checked for null or empty.
        messageBody.put("placementIds", placementIds);
        setMessageBody(messageBody);
        setResultClass(NXPGetUrlCallSettingsResult.class);
    }
}
