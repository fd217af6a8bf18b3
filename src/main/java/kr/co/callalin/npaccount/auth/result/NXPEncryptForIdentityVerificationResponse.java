package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;


/**
 * The state and web token that open the identity verification page.
 */
public class NXPEncryptForIdentityVerificationResponse extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String state;
        public String webToken;
    }
}
