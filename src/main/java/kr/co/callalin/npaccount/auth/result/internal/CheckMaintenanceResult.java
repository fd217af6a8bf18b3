package kr.co.callalin.npaccount.auth.result.internal;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.internal.model.ToyMaintenanceInfo;

/**
 * The Bolt server's answer whether a game server is in maintenance.
 */
public class CheckMaintenanceResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public CheckMaintenanceResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public static class ResultSet {
        public ToyMaintenanceInfo maintenanceInfo;
    }
}
