package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The Nexon serial number of a provider's membership, as a string.
 */
public class NXToyGetNexonSNByMembershipIdResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String memSNUuid;
        public String nexonSN;
        public String npSN;
        public String memberId;
        public int memberType;
    }
}
