package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The user's security state (OTP / Arena two-factor) before a sign-in ends, and the id the
 * verification page takes; for an inactive account also the account's ids.
 */
public class NXToyGetUserSecurityInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyGetUserSecurityInfoResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public static class ResultSet {
        public int securityState;
        public String securityId;
        public String guid;
        public String memberId;
        public int memberType;
    }

    public enum SecurityState {
        NOT_OTP_USER(0),
        REGISTERED_DEVICE_USER(1),
        OTP_USER(2),
        ARENA_OTP_USER(11),
        ARENA_SMS_USER(12),
        ARENA_EMAIL_USER(13),
        ARENA_TRUSTED_DEVICE_USER(14);

        public final int value;

        SecurityState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
