package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** The account's Kakao link: NPSN, guid and the Kakao player id, member key and access token. */
public class NXPKakaoConnectionResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPKakaoConnectionResult() {
    }

    public NXPKakaoConnectionResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPKakaoConnectionResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public long npsn;
        public String guid;
        public String playerId;
        public String memberKey;
        public String accessToken;
    }
}
