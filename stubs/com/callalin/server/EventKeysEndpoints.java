package com.callalin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the toy (Bolt) server's marketing event-key endpoints, in the postman's wire format:
 * <p>
 * POST /Bolt/sdk/getEventInfo.nx: the event-key table ({@link #EVENT_KEYS}: title, nxLogKey, fAKey,
 * adjustKey) and the marketing tool info ({@link #MARKETING_TOOL}: adjustAppToken, appSecret), as the
 * service's operators set them (here whoever starts the server).
 * POST /Bolt/sdk/getPurchaseHistories.nx {"guid"}: the purchases recorded for that user
 * ({@link #PURCHASES}).
 */
public final class EventKeysEndpoints implements GameServerStandIn.Endpoints {
    public static final List<Map<String, String>> EVENT_KEYS = new CopyOnWriteArrayList<>();
    public static final Map<String, Object> MARKETING_TOOL = new ConcurrentHashMap<>();
    public static final Map<String, List<Map<String, Object>>> PURCHASES = new ConcurrentHashMap<>();

    @Override
    public void register(GameServerStandIn server) {
        server.on("POST", "/Bolt/sdk/getEventInfo.nx", call -> {
            ToyPostmanEndpoints.read(call);
            return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(0, "",
                    Map.of("eventKeys", new ArrayList<>(EVENT_KEYS), "marketingTool", MARKETING_TOOL)));
        });
        server.on("POST", "/Bolt/sdk/getPurchaseHistories.nx", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            if (!body.has("guid")) {
                return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(4001, "guid is required", null));
            }
            Map<String, Object> answer = ToyPostmanEndpoints.result(0, "", null);
            answer.put("histories", PURCHASES.getOrDefault(body.get("guid").getAsString(), List.of()));
            return ToyPostmanEndpoints.answer(call, answer);
        });
    }
}
