package kr.co.callalin.npaccount.stats.analytics.feature.stage;

import com.callalin.nexonanalyticssdk.NexonAnalytics;

import java.util.HashMap;
import java.util.Map;

/** Sends a stage of the log store's own life (database upgrade, recreation, retries) as a log. */
public class NPAInternalStage {
    private static final NPAInternalStage INSTANCE = new NPAInternalStage();

    public static NPAInternalStage getInstance() { return INSTANCE; }

    public void sendInternalStageLog(int code, String message) {
        Map<String, Object> body = new HashMap<>();
        body.put("stage_code", code);
        body.put("datasdk_comment", message);
        NexonAnalytics.getInstance().sendLog("NXLog_InternalStage", body, false);
    }
}
