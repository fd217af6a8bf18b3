/*
 * Holds the security lookup answer. Its fields are reached through getResult and the ResultSet
 * getters, and the only constructor takes an error code and text.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The security state looked up after the OTP page, and its security id.
 */
public class NXPGetUserSecurityInfoLookupResponse extends NXToyResult {
    /**
     * Starts as an empty ResultSet, so getResult returns a non-null object unless the field is
     * replaced.
     */
    public ResultSet result = new ResultSet();

    public NXPGetUserSecurityInfoLookupResponse(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public ResultSet getResult() {
        return result;
    }

    public static class ResultSet {
        /**
         * The field defaults to 0 until it is filled.
         */
        public int securityState;
        /**
         * The field is null until it is filled.
         */
        public String securityId;

        public int getSecurityState() {
            return securityState;
        }

        public String getSecurityId() {
            return securityId;
        }
    }
}
