/*
 * Builds the sign-in request from a provider's authentication info. One body serves every
 * provider: fields the provider has no value for go as null or empty. For the Krpc info subtype,
 * the OTP step's token and serial are added as well. The answer is read into ToyLoginResult.
 */
package kr.co.callalin.npaccount.auth.request;

import android.util.Base64;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.core.utils.NXPByteUtil;
import com.callalin.platform.auth.model.NXPKrpcProviderAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

/**
 * POST /sdk/v2/signIn.nx {"memType", "userID", "passwd" (Base64), "email", "uuid", "ticket" (a web sign-in's),
 * "changeAccount"; after the Nexon OTP step "securityToken", "memberSN"}: signs the provider's user in: ToyLoginResult.
 */
public class NXToyLoginRequest extends NXToyBoltV2Request {
    public NXToyLoginRequest(NXPProviderAuthenticationInfo info, boolean changeAccount) {
        // Sign-in has no session credential yet, so null is passed, with COMMON crypto.
        super(null, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> body = new HashMap<>();
        body.put("memType", info.getLoginType());
        // The id is passed through NXStringUtil.getOrEmpty before it is put into the body.
        body.put("userID", NXStringUtil.getOrEmpty(info.getId()));
        char[] password = info.getPasswordChars();
        // A null password becomes "" rather than a missing key. Otherwise a clone of the char
        // array is turned into bytes and encoded as Base64 without line breaks.
        body.put("passwd", password == null ? "" : Base64.encodeToString(NXPByteUtil.charArrayToBytes(password.clone()), Base64.NO_WRAP));
        body.put("email", info.getEmail());
        body.put("ticket", info.getTicket());
        // The uuid comes from the common preference controller, not from the info object.
        body.put("uuid", NXToyCommonPreferenceController.getInstance().getUUID());
        body.put("changeAccount", changeAccount);
        // Only the Krpc subtype adds securityToken and memberSN; for any other info these keys are
        // left out of the body entirely.
        if (info instanceof NXPKrpcProviderAuthenticationInfo) {
            body.put("securityToken", ((NXPKrpcProviderAuthenticationInfo) info).getSecurityToken());
            body.put("memberSN", ((NXPKrpcProviderAuthenticationInfo) info).getMemberSN());
        }
        setMessageBody(body);
        setResultClass(ToyLoginResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "signIn";
    }
}
