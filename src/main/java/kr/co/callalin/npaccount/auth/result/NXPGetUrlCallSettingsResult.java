/*
 * Holds the URL call settings answer. Both constructors leave result holding an empty list, so an
 * error result built by the second constructor still has a non-null list.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.urlcallsettings.NXPUrlCallSettings;

/**
 * The answer of /sdk/getUrlCallSettings.nx: {"result": {"urlCallSettings": [...]}}.
 */
public class NXPGetUrlCallSettingsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    /**
     * An explicit no-argument constructor; without it, declaring the error constructor would
     * remove the default one.
     */
    public NXPGetUrlCallSettingsResult() {
    }

    public NXPGetUrlCallSettingsResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public static class ResultSet {
        /**
         * Starts as an empty ArrayList, so callers can iterate it without a null check.
         */
        public List<NXPUrlCallSettings> urlCallSettings = new ArrayList<>();
    }
}
