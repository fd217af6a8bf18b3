package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;
import java.util.Map;

/**
 * The answer of /sdk/v2/getNPSNs.nx: linkWithSNS maps each linked SNS id to its accounts' NPSNs; npSNs holds
 * one NPSN per asked id, in the asked order (0 for an id linked to none).
 */
public class NXToyNPSNsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public Map<String, List<Long>> linkWithSNS;
        public List<Long> npSNs;
    }
}
