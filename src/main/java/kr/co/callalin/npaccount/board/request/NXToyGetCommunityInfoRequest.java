/*
 * Builds a community-info POST request for the community server and has the request layer decode
 * the answer as NXToyGetCommunityResult.
 */
package kr.co.callalin.npaccount.board.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyCommunityRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;

/**
 * Asks the community server for the community of a board or thread: POST /community/getCommunityInfo
 * {"type": "board"|"thread", "id", "country", "lastAccessCommunityId"}.
 */
public class NXToyGetCommunityInfoRequest extends NXToyCommunityRequest {
    public NXToyGetCommunityInfoRequest(String type, String id, String country, long lastAccessCommunityId) {
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/community/getCommunityInfo");
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("type", type);
        messageBody.put("id", id);
        // A HashMap accepts null values, so a null id or country is put in the body as a null
        // entry rather than left out.
        messageBody.put("country", country);
        // The long is autoboxed to a Long in the map.
        messageBody.put("lastAccessCommunityId", lastAccessCommunityId);
        setMessageBody(messageBody);
        // Sets which class the answer is decoded into.
        setResultClass(NXToyGetCommunityResult.class);
    }
}
