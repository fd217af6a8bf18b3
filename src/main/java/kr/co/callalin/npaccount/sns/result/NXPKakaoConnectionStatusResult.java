/*
 * Result type whose ResultSet holds one flag, isConnected.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** Whether the account is linked to Kakao. */
public class NXPKakaoConnectionStatusResult extends NXToyResult {
    /**
     * Starts as an empty ResultSet, so result is non-null from construction and isConnected reads
     * false until filled.
     */
    public ResultSet result = new ResultSet();

    public NXPKakaoConnectionStatusResult() {
    }

    public NXPKakaoConnectionStatusResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPKakaoConnectionStatusResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public boolean isConnected;
    }
}
