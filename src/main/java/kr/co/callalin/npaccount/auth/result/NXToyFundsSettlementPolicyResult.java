package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** The funds-settlement policy stored: isSubscription picks the confirmation (0 or 2: settlement, 1: item). */
public class NXToyFundsSettlementPolicyResult extends NXToyResult {
    public static class ResultSet {
        public int isSubscription;
    }

    public ResultSet result = new ResultSet();
}
