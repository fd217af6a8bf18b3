/*
 * Request model for joining a Kakao guild chat: the constructor fills the body with the player,
 * the guild's title, id and description and the profile name, and getEndPoint names the endpoint.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPJoinKakaoGuildChatResult;

/**
 * POST /sdk/v2/joinKakaoGuildChat.nx as the signed-in user: the player joins the guild chat under the profile name.
 */
public class NXPJoinKakaoGuildChatRequest extends NXToyBoltV2Request {
    public NXPJoinKakaoGuildChatRequest(String playerId, String guildTitle, String guildTextPlayerID, String guildDescription, String userProfileName) {
        // Signed with the current session's auth credential, with NPSN crypto for both the request
        // and the answer.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        // All five arguments are put under their own names as passed, null ones included.
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("playerId", playerId);
        messageBody.put("guildTitle", guildTitle);
        messageBody.put("guildTextPlayerID", guildTextPlayerID);
        messageBody.put("guildDescription", guildDescription);
        messageBody.put("userProfileName", userProfileName);
        setMessageBody(messageBody);
        setResultClass(NXPJoinKakaoGuildChatResult.class);
    }

    @Override
    protected String getEndPoint() {
        // The V2 base request takes the endpoint from this override.
        return "joinKakaoGuildChat";
    }
}
