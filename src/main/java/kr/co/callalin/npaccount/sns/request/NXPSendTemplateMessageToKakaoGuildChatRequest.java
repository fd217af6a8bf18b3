/*
 * Builds the request that posts a template message to a Kakao guild chat, with the template id,
 * its argument map and a header string in one body map.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatTemplateMessageResult;

/**
 * POST /sdk/v2/sendTemplateMessageToKakaoGuildChat.nx as the signed-in user: a member posts a template message (with its arguments) to the guild chat.
 */
public class NXPSendTemplateMessageToKakaoGuildChatRequest extends NXToyBoltV2Request {
    public NXPSendTemplateMessageToKakaoGuildChatRequest(String playerId, String guildTextPlayerID, String templateId, Map<String, String> args, String httpHeaders) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("playerId", playerId);
        messageBody.put("guildTextPlayerID", guildTextPlayerID);
        messageBody.put("templateId", templateId);
        // The caller's argument map is stored by reference as one nested value under "args", so
        // changes to that map after construction show in this body.
        messageBody.put("args", args);
        // httpHeaders is a single String placed as a body field; it is not set as request headers
        // here.
        messageBody.put("httpHeaders", httpHeaders);
        setMessageBody(messageBody);
        setResultClass(NXPSendKakaoGuildChatTemplateMessageResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "sendTemplateMessageToKakaoGuildChat";
    }
}
