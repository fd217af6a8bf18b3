package com.callalin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in of the analytics log server (NXLog). It takes what the SDKs post: the analytics SDK's JSON
 * array of stored logs, each {"log_time", "nxlog", "log": {"header", "type", "body"}}, or the data SDK's
 * single log {"header", "type", "body", ...}; and keeps every log it received, with its "log_time".
 */
public final class AnalyticsEndpoints implements GameServerStandIn.Endpoints {
    /** Every log received, in order: {"header", "type", "body", ...}. */
    public static final List<JsonObject> receivedLogs = new CopyOnWriteArrayList<>();

    @Override
    public void register(GameServerStandIn server) {
        server.on("POST", "/NXLog", call -> {
            JsonElement posted = JsonParser.parseString(call.bodyString());
            List<JsonObject> logs = new ArrayList<>();
            if (posted.isJsonArray()) {
                for (JsonElement entry : posted.getAsJsonArray()) {
                    JsonObject stored = entry.getAsJsonObject();
                    if (!stored.has("log_time") || !stored.has("log")) {
                        return GameServerStandIn.Answer.json(400, Map.of("code", 400, "message", "log_time and log are required"));
                    }
                    JsonObject log = stored.getAsJsonObject("log");
                    log.add("log_time", stored.get("log_time"));
                    logs.add(log);
                }
            } else {
                logs.add(posted.getAsJsonObject());
            }
            for (JsonObject log : logs) {
                if (!log.has("type") || !log.has("body")) {
                    return GameServerStandIn.Answer.json(400, Map.of("code", 400, "message", "type and body are required"));
                }
            }
            receivedLogs.addAll(logs);
            return GameServerStandIn.Answer.json(Map.of("code", 200, "received", logs.size()));
        });
    }
}
