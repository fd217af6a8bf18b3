package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The Nexon serial number of a signed-in membership; an inactive account carries its guid, member id and
 * type for the reactivation.
 */
public class NXToyNexonSNResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyNexonSNResult() {
    }

    public NXToyNexonSNResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public static class ResultSet {
        public String nexonSNString;
        public long nexonSN;
        public String memSNUuid;
        public String npSN;
        public String memberId;
        public int memberType;
        public String guid;
    }
}
