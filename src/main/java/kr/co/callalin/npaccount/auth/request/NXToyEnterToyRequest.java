/*
 * Builds the enterToy request, which sends the two network codes and reads the service's
 * configuration into EnterToyResult. The request also carries the EnterToy tag, so it can be told
 * apart from other requests by tag.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.internal.EnterToyResult;

/**
 * POST /sdk/v2/enterToy.nx {"mnc", "mcc"}: the service's configuration (EnterToyResult).
 */
public class NXToyEnterToyRequest extends NXToyBoltV2Request {
    public NXToyEnterToyRequest(int mnc, int mcc) {
        // Carries the session's auth credential, with COMMON crypto both ways.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("mnc", mnc);
        messageBody.put("mcc", mcc);
        setMessageBody(messageBody);
        setResultClass(EnterToyResult.class);
        // This is the only request in this group that sets a tag; it uses the EnterToy constant's
        // value.
        setRequestTag(NXToyRequestTag.EnterToy.getValue());
    }

    @Override
    protected String getEndPoint() {
        return "enterToy";
    }
}
