package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPToyNsrrsPenaltyInfo;
import kr.co.callalin.npaccount.maintenance.NXPToyServiceMaintenanceData;

/**
 * What enterToy tells the game: the error, with the maintenance or the device block behind it.
 */
public class NXPToyInitialInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public NXPToyServiceMaintenanceData maintenanceData;
        public NXPToyNsrrsPenaltyInfo nsrrsPenaltyInfo;
    }
}
