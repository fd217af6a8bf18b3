package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The answer of an account deletion; a global account that can't be deleted here names its CS page.
 */
public class NXPToyDeleteAccountResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String csUrl;
    }
}
