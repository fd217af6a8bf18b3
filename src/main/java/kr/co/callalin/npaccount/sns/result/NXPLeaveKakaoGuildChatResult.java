package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** The answer of a Kakao guild chat request: only the error code and texts. */
public class NXPLeaveKakaoGuildChatResult extends NXToyResult {
    public NXPLeaveKakaoGuildChatResult() {
    }

    public NXPLeaveKakaoGuildChatResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPLeaveKakaoGuildChatResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
