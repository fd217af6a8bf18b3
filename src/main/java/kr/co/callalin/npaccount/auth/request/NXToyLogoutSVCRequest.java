/*
 * Builds the sign-out request. The short constructor fills in the session's current credential and
 * delegates to the full one, which accepts any credential. Both send localCredential in the body
 * with NPSN crypto.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * POST /sdk/v2/signOut.nx {"localCredential"}: signs the given user (by default the signed-in one) out on
 * the server.
 */
public class NXToyLogoutSVCRequest extends NXToyBoltV2Request {
    /**
     * Reads the session's auth credential at construction time and passes it to the two-argument
     * constructor.
     */
    public NXToyLogoutSVCRequest(String localCredential) {
        this(NXToySessionManager.getInstance().getAuthRequestCredential(), localCredential);
    }

    /**
     * Use this form to sign out a user other than the current session's one, by passing that
     * user's credential.
     */
    public NXToyLogoutSVCRequest(NXPAuthRequestCredential credential, String localCredential) {
        super(credential, NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> body = new HashMap<>();
        body.put("localCredential", localCredential);
        setMessageBody(body);
    }

    @Override
    protected String getEndPoint() {
        return "signOut";
    }
}
