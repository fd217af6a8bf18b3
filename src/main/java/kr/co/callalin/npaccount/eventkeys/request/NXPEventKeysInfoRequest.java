package kr.co.callalin.npaccount.eventkeys.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfoResult;

/**
 * POST /sdk/getEventInfo.nx (COMMON crypto both ways): the event-key table and the marketing tool info.
 */
public class NXPEventKeysInfoRequest extends NXToyBoltRequest {
    public NXPEventKeysInfoRequest() {
        super(null, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/sdk/getEventInfo.nx");
        setResultClass(NXPEventKeysInfoResult.class);
    }
}
