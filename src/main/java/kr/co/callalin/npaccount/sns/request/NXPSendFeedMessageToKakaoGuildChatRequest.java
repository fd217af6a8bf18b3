/*
 * Builds the request that posts a feed message (title, image URL, link URL) to a Kakao guild chat;
 * the constructor does all the setup and getEndPoint returns the endpoint name.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatFeedMessageResult;

/**
 * POST /sdk/v2/sendFeedMessageToKakaoGuildChat.nx as the signed-in user: a member posts a feed message to the guild chat.
 */
public class NXPSendFeedMessageToKakaoGuildChatRequest extends NXToyBoltV2Request {
    public NXPSendFeedMessageToKakaoGuildChatRequest(String playerId, String guildTextPlayerID, String title, String imgUrl, String linkUrl) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        // POST is set before the body; the body map is built fresh for each request, so requests
        // share no map.
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("playerId", playerId);
        messageBody.put("guildTextPlayerID", guildTextPlayerID);
        messageBody.put("title", title);
        // The URLs are put in as plain strings; nothing here checks their form or escapes them.
        messageBody.put("imgUrl", imgUrl);
        messageBody.put("linkUrl", linkUrl);
        setMessageBody(messageBody);
        setResultClass(NXPSendKakaoGuildChatFeedMessageResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "sendFeedMessageToKakaoGuildChat";
    }
}
