package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of /sdk/getVisibleEvePlacements.nx: {"result": {"placementIDs"}}, the asked Eve placements that
 * are visible to the user now.
 */
public class NXPGetVisibleEvePlacementsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPGetVisibleEvePlacementsResult() {
    }

    public NXPGetVisibleEvePlacementsResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPGetVisibleEvePlacementsResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public List<String> placementIDs = new ArrayList<>();
    }
}
