package kr.co.callalin.npaccount.stats.analytics.exception;

import com.callalin.nexonanalyticssdk.NexonAnalytics;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.stats.analytics.util.NPALogger;

/** Reports the log store's failures as "NXLog_Exception" logs. */
public class NPAExceptionManager {
    private static final NPAExceptionManager INSTANCE = new NPAExceptionManager();

    public static NPAExceptionManager getInstance() { return INSTANCE; }

    public void writeException(Exception exception) {
        NPALogger.e("writeException : " + exception);
        Map<String, Object> body = new HashMap<>();
        body.put("exception", String.valueOf(exception));
        NexonAnalytics.getInstance().sendLog("NXLog_Exception", body, false);
    }

    public NPADatabaseException createNPADatabaseException(Exception exception) {
        return new NPADatabaseException(exception);
    }
}
