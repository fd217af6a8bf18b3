/*
 * Result type whose ResultSet holds one flag, isAllowedMessage.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** Whether the Kakao user receives messages. */
public class NXPKakaoMessageSettingsResult extends NXToyResult {
    /**
     * Non-null from construction; isAllowedMessage defaults to false, the same value a denied
     * setting has, until the result is filled.
     */
    public ResultSet result = new ResultSet();

    public NXPKakaoMessageSettingsResult() {
    }

    public NXPKakaoMessageSettingsResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPKakaoMessageSettingsResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public boolean isAllowedMessage;
    }
}
