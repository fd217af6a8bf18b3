/*
 * Request model for creating a Kakao guild chat: the constructor fills the body from its eight
 * arguments, and the endpoint name comes from getEndPoint instead of a path set here.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;

/**
 * POST /sdk/v2/createKakaoGuildChat.nx as the signed-in user: the player makes the guild chat textPlayerId and joins it with the profile.
 */
public class NXPCreateKakaoGuildChatRequest extends NXToyBoltV2Request {
    public NXPCreateKakaoGuildChatRequest(String title, String textPlayerId, String playerId, String description, String profileName, String profileImageUrl, String profileImageLink, String profileDescription) {
        // Signed with the current session's auth credential, with NPSN crypto for both the request
        // and the answer.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        // Each argument goes in under its own name exactly as passed; a null argument is still
        // put, since HashMap takes null values.
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("title", title);
        messageBody.put("textPlayerId", textPlayerId);
        messageBody.put("playerId", playerId);
        messageBody.put("description", description);
        messageBody.put("profileName", profileName);
        messageBody.put("profileImageUrl", profileImageUrl);
        messageBody.put("profileImageLink", profileImageLink);
        messageBody.put("profileDescription", profileDescription);
        setMessageBody(messageBody);
        // The answer is parsed into NXPCreateKakaoGuildChatResult, the type
        // NXPCreateKakaoGuildChatListener receives.
        setResultClass(NXPCreateKakaoGuildChatResult.class);
    }

    @Override
    protected String getEndPoint() {
        // The V2 base request takes the endpoint from this override.
        return "createKakaoGuildChat";
    }
}
