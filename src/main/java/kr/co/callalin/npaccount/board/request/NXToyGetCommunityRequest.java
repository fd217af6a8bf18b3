/*
 * Builds the community lookup as a request object whose constructor sets every part of it: the
 * method, the path, a three-key body and NXToyGetCommunityResult as the class the answer is read
 * into.
 */
package kr.co.callalin.npaccount.board.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyCommunityRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;

/**
 * Asks the community server for the service's community in a country: POST /community/getCommunity
 * {"clientId", "country", "lastAccessCommunityId"}.
 */
public class NXToyGetCommunityRequest extends NXToyCommunityRequest {
    public NXToyGetCommunityRequest(String clientId, String country, long lastAccessCommunityId) {
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/community/getCommunity");
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("clientId", clientId);
        messageBody.put("country", country);
        // The long is boxed to a Long in the Object map, so the body carries it as a number, not
        // as text.
        messageBody.put("lastAccessCommunityId", lastAccessCommunityId);
        setMessageBody(messageBody);
        setResultClass(NXToyGetCommunityResult.class);
    }
}
