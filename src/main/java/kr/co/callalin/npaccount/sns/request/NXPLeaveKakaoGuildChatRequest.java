/*
 * Builds the request for a player to leave a Kakao guild chat; it follows the same steps as the
 * kick request, without a profile description in the body.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPLeaveKakaoGuildChatResult;

/**
 * POST /sdk/v2/leaveKakaoGuildChat.nx as the signed-in user: the player leaves the guild chat.
 */
public class NXPLeaveKakaoGuildChatRequest extends NXToyBoltV2Request {
    /**
     * All three values are strings passed through as given.
     */
    public NXPLeaveKakaoGuildChatRequest(String playerId, String guildTextPlayerID, String memberKey) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        // The body holds exactly the three arguments under their parameter names; HashMap keeps no
        // key order.
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("playerId", playerId);
        messageBody.put("guildTextPlayerID", guildTextPlayerID);
        messageBody.put("memberKey", memberKey);
        setMessageBody(messageBody);
        setResultClass(NXPLeaveKakaoGuildChatResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "leaveKakaoGuildChat";
    }
}
