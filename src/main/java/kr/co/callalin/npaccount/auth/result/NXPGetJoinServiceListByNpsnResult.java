package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;
/**
 * The games the user plays, on mobile and on PC (names).
 */
public class NXPGetJoinServiceListByNpsnResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public List<String> mobileList;
        public List<String> pcList;
    }
}
