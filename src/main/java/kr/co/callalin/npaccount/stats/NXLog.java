package kr.co.callalin.npaccount.stats;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.nexonanalyticssdk.NexonAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * The account SDK's NXLog: a log type and a JSON body go to the analytics SDK, which stores them and
 * sends them to the log server. The analytics SDK is started with the application on the first log.
 */
public class NXLog {
    private static final NXLog INSTANCE = new NXLog();
    private static final Gson GSON = new Gson();

    public static NXLog getInstance() {
        return INSTANCE;
    }

    public void sendNXLog(String type, String json) {
        enqueueLog(type, json);
    }

    /** A body that is not a JSON object is sent as {"message": text}. */
    public void enqueueLog(String type, String json) {
        Map<String, Object> body = new HashMap<>();
        if (json != null && !json.isEmpty()) {
            try {
                Map<String, Object> parsed = GSON.fromJson(json, Map.class);
                if (parsed != null) {
                    body.putAll(parsed);
                }
            } catch (JsonParseException | ClassCastException e) {
                body.put("message", json);
            }
        }
        NXPApplicationManager application = NXPApplicationManager.getInstance();
        if (application != null) {
            NexonAnalytics.getInstance().initialize(application);
        }
        NexonAnalytics.getInstance().sendLog(type, body, true);
    }
}
