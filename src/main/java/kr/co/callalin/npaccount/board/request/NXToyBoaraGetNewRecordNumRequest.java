package kr.co.callalin.npaccount.board.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyCommunityRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult;

/**
 * Asks the community's Boara (alarm) service for the number of new records of a sender:
 * POST /boara/getNewRecordNum {"senderId"}.
 */
public class NXToyBoaraGetNewRecordNumRequest extends NXToyCommunityRequest {
    public NXToyBoaraGetNewRecordNumRequest(String senderId) {
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/boara/getNewRecordNum");
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("senderId", senderId);
        setMessageBody(messageBody);
        setResultClass(NXPCommunityAlarmInfoResult.class);
    }
}
