/*
 * Result type that carries an NXPKakaoUserInfo directly instead of a nested ResultSet.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.sns.result.model.NXPKakaoUserInfo;

/** The Kakao user of the signed-in account. */
public class NXPKakaoUserInfoResult extends NXToyResult {
    /**
     * Unlike the other results here, there is no default object: result stays null until it is
     * filled.
     */
    public NXPKakaoUserInfo result;

    public NXPKakaoUserInfoResult() {
    }

    public NXPKakaoUserInfoResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPKakaoUserInfoResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
