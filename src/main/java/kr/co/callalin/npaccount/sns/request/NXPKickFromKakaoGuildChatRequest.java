/*
 * Builds the request that removes a member from a Kakao guild chat: the constructor sets the
 * credential, crypto types, POST, body and result type, and getEndPoint names the endpoint.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPRemoveKakaoGuildChatUserResult;

/**
 * POST /sdk/v2/kickFromKakaoGuildChat.nx as the signed-in user: the guild chat's owner removes the member memberKey.
 */
public class NXPKickFromKakaoGuildChatRequest extends NXToyBoltV2Request {
    public NXPKickFromKakaoGuildChatRequest(String playerId, String guildTextPlayerID, String memberKey, String profileDescription) {
        // The credential is read from the session singleton when this object is built, not when it
        // is sent; NPSN is given for both crypto types.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        // Arguments go in unchecked, so a null argument becomes a null value in the map.
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("playerId", playerId);
        messageBody.put("guildTextPlayerID", guildTextPlayerID);
        messageBody.put("memberKey", memberKey);
        messageBody.put("profileDescription", profileDescription);
        setMessageBody(messageBody);
        setResultClass(NXPRemoveKakaoGuildChatUserResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "kickFromKakaoGuildChat";
    }
}
