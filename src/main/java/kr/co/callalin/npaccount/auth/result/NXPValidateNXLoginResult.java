package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The Nexon.com account whose id and password were checked (also given for an inactive account).
 */
public class NXPValidateNXLoginResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String memberId;
        public String guid;
        public int memberType;
    }
}
