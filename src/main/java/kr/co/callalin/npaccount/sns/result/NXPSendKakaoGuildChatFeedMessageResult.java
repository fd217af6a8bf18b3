package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** The answer of a Kakao guild chat request: only the error code and texts. */
public class NXPSendKakaoGuildChatFeedMessageResult extends NXToyResult {
    public NXPSendKakaoGuildChatFeedMessageResult() {
    }

    public NXPSendKakaoGuildChatFeedMessageResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPSendKakaoGuildChatFeedMessageResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
