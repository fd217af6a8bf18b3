/*
 * Builds the POST request that asks the server to validate a trusted device. It signs with the
 * caller's auth credential, passes NPSN as both crypto types of the base request, and has the
 * reply parsed into NXPValidateTrustedDeviceResult.
 */
package kr.co.callalin.npaccount.security.device.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.security.device.internal.NXPValidateTrustedDeviceResult;

public class NXPValidateTrustedDeviceRequest extends NXToyBoltRequest {
    public NXPValidateTrustedDeviceRequest(NXPAuthRequestCredential authRequestCredential) {
        super(authRequestCredential, NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/validateTrustedDevice.nx");
        super.setResultClass(NXPValidateTrustedDeviceResult.class);
    }
}
