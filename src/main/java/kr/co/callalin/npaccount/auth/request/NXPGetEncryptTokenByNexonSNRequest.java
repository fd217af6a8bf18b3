/*
 * Signed-in request under NPSN crypto both ways, with an empty map body. The name mentions a
 * serial number, yet none is put in the body. The only user-specific input this class supplies is
 * the credential read at construction.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPGetEncryptTokenByNexonSNResult;

/**
 * POST /sdk/v2/getEncryptTokenByNexonSN.nx, signed in: the token of the membership withdrawal page: NXPGetEncryptTokenByNexonSNResult.
 */
public class NXPGetEncryptTokenByNexonSNRequest extends NXToyBoltV2Request {
    public NXPGetEncryptTokenByNexonSNRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> body = new HashMap<>();

        setMessageBody(body);
        setResultClass(NXPGetEncryptTokenByNexonSNResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "getEncryptTokenByNexonSN";
    }
}
