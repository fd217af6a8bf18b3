/*
 * Builds an authenticated POST request to the isExistBatchNotice endpoint that asks whether an
 * operational notice exists, optionally scoped by a community id, and parses the reply as
 * NXExistBatchNoticeResult while opting into response caching.
 */
package kr.co.callalin.npaccount.board.request;

import com.callalin.core.requestpostman.cache.interfaces.NXPCachePolicyInterface;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.board.result.NXExistBatchNoticeResult;

/**
 * 운영 공지 확인 요청
 */

public class NXToyExistBatchNoticeRequest extends NXToyBoltV2Request implements NXPCachePolicyInterface {
    public NXToyExistBatchNoticeRequest(String commId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        Map<String, Object> messageBody = null;

        setMethod(NXToyRequestMethod.POST);
        // A null or empty commId leaves the message body unset, so the request is posted with no
        // body instead of an empty commId field.
        if (!NXStringUtil.isNullOrEmpty(commId)) {
            messageBody = new HashMap<>();
            messageBody.put("commId", commId);
            setMessageBody(messageBody);
        }

        setResultClass(NXExistBatchNoticeResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "isExistBatchNotice";
    }

    @Override
    public int getCacheExpiryDate() {
        return 60;
    }

    @Override
    public boolean shouldSaveCache(NXToyResult toyResult) {
        // Only successful replies (error code 0) are cached, so a failed check is sent again on
        // the next call instead of being served from cache.
        return toyResult.errorCode == 0;
    }
}
