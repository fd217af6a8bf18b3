package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** The answer of a Kakao guild chat request: only the error code and texts. */
public class NXPJoinKakaoGuildChatResult extends NXToyResult {
    public NXPJoinKakaoGuildChatResult() {
    }

    public NXPJoinKakaoGuildChatResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPJoinKakaoGuildChatResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
