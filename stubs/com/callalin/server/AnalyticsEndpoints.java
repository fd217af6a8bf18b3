package com.callalin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in of the analytics log server (NXLog): takes the JSON array of logs the analytics SDK posts,
 * each {"log_time", "nxlog", "log": {"header", "type", "body"}}, and keeps every log it received.
 */
public final class AnalyticsEndpoints implements GameServerStandIn.Endpoints {
    /** Every log received, in order. */
    public static final List<JsonObject> receivedLogs = new CopyOnWriteArrayList<>();

    @Override
    public void register(GameServerStandIn server) {
        server.on("POST", "/NXLog", call -> {
            JsonArray logs = JsonParser.parseString(call.bodyString()).getAsJsonArray();
            for (JsonElement entry : logs) {
                JsonObject log = entry.getAsJsonObject();
                if (!log.has("log_time") || !log.has("log") || !log.getAsJsonObject("log").has("type")) {
                    return GameServerStandIn.Answer.json(400, Map.of("code", 400, "message", "log_time, log and log.type are required"));
                }
            }
            logs.forEach(entry -> receivedLogs.add(entry.getAsJsonObject()));
            return GameServerStandIn.Answer.json(Map.of("code", 200, "received", logs.size()));
        });
    }
}
