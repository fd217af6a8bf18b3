/*
 * Holds a community's new-record count. The error constructor leaves newRecordNum at its default
 * of 0, because result starts as an empty ResultSet.
 */
package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The Boara server's new-record count of a community: {"result": {"newRecordNum"}}.
 */
public class NXPCommunityAlarmInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPCommunityAlarmInfoResult() {
    }

    public NXPCommunityAlarmInfoResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public int newRecordNum;
    }
}
