package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * A user's state of one consent placement: agreementStatus 0 none, 1 agreed, 2 disagreed, and when.
 */
public class NXPUserConsentStateResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPUserConsentStateResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public int agreementStatus;
        public String agreedAt;
    }
}
