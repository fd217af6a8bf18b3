/*
 * Holds the sign-in history answer, where each entry pairs a login type with a time string.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

/** The user's recent sign-ins, newest first. */
public class NXPGetLoginHistoryResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * The list has no initializer, so it is null until it is filled.
         */
        public List<Entry> history;
    }

    /**
     * Each entry is one past sign-in.
     */
    public static class Entry {
        public int loginType;
        public String time;
    }
}
