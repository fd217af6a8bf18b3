package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;


/**
 * The answer to a terms agreement: the new NP token.
 */
public class NXToyAgreeTermResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String npToken;
    }
}
