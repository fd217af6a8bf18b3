package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The toy security token that a passed OTP check gives.
 */
public class NXPValidateNexonOtpSecurityInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPValidateNexonOtpSecurityInfoResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public static class ResultSet {
        public String toySecurityToken;
    }
}
