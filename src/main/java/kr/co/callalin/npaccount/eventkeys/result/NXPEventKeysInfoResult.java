/*
 * The list and the marketing tool start as empty objects, so a reader finds an empty list and null
 * tool fields, not null containers, when nothing replaces them.
 */
package kr.co.callalin.npaccount.eventkeys.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of /sdk/getEventInfo.nx: {"result": {"eventKeys": [...], "marketingTool": {...}}}.
 */
public class NXPEventKeysInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public List<NXPEventKeysInfo> eventKeys = new ArrayList<>();
        public NXPMarketingToolInfo marketingTool = new NXPMarketingToolInfo();
    }
}
