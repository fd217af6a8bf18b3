/*
 * Builds the request that updates a member's profile in a Kakao guild chat: name, image URL and
 * description, beside the player id and guild text player id.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPUpdateKakaoGuildChatProfileResult;

/**
 * POST /sdk/v2/updateKakaoGuildChatProfile.nx as the signed-in user: the member's profile in the guild chat.
 */
public class NXPUpdateKakaoGuildChatProfileRequest extends NXToyBoltV2Request {
    public NXPUpdateKakaoGuildChatProfileRequest(String playerId, String guildTextPlayerID, String name, String imageUrl, String description) {
        // Credential and crypto types match the other guild chat requests: the session's auth
        // credential and NPSN both ways.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("playerId", playerId);
        messageBody.put("guildTextPlayerID", guildTextPlayerID);
        // Each profile field is put in even when null, as a null value under its key; the
        // constructor drops no missing fields.
        messageBody.put("name", name);
        messageBody.put("imageUrl", imageUrl);
        messageBody.put("description", description);
        setMessageBody(messageBody);
        setResultClass(NXPUpdateKakaoGuildChatProfileResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "updateKakaoGuildChatProfile";
    }
}
