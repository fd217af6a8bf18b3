/*
 * Holds the maintenance answer. The common result fields come from the base class, and the
 * maintenance data sits under result.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.maintenance.NXPToyServiceMaintenanceData;

/**
 * Whether a game server is in maintenance, and which.
 */
public class NXPCheckMaintenanceResult extends NXToyResult {
    /**
     * Starts as an empty ResultSet, so result itself is not null; maintenanceData stays null until
     * it is filled.
     */
    public ResultSet result = new ResultSet();

    /**
     * This is the only constructor declared, so the class has no no-argument constructor.
     */
    public NXPCheckMaintenanceResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public static class ResultSet {
        public NXPToyServiceMaintenanceData maintenanceData;
    }
}
