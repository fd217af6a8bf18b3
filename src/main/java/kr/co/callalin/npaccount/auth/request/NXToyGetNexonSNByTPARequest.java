/*
 * Builds the request that turns a web TPA sign-in's token and state into a serial number. It sends
 * no credential and reads the answer into NXToyNexonSNResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

/**
 * POST /sdk/v2/getNexonSNByTPA.nx {"token", "state"}: the serial number of a web TPA sign-in: NXToyNexonSNResult.
 */
public class NXToyGetNexonSNByTPARequest extends NXToyBoltV2Request {
    public NXToyGetNexonSNByTPARequest(String token, String state) {
        // Sent before any sign-in exists, with null as the credential and COMMON crypto.
        super(null, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> body = new HashMap<>();
        // Both values go into the body unchanged, under the keys token and state.
        body.put("token", token);
        body.put("state", state);
        setMessageBody(body);
        setResultClass(NXToyNexonSNResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "getNexonSNByTPA";
    }
}
