package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The answer of isExistBatchNotice: {"result": {"isExist"}}, whether the community has a batch notice.
 */
public class NXExistBatchNoticeResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public boolean isExist;
    }
}
