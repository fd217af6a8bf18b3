package com.callalin.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in endpoint of the push server: registers a device's push token for the signed-in user (the
 * guid header) and NP token (values in the query or a JSON body) and answers with that NP token.
 */
public final class PushEndpoints implements GameServerStandIn.Endpoints {
    /** The registered push token by user (guid, the user's npsn). */
    public static final Map<String, String> pushTokens = new ConcurrentHashMap<>();

    @Override
    public void register(GameServerStandIn server) {
        server.on(null, "/Push/sdk/push/token", call -> {
            Map<String, String> values = new HashMap<>(call.query);
            call.json().entrySet().forEach(e -> values.put(e.getKey(), e.getValue().getAsString()));
            String pushToken = values.get("pushToken");
            if (pushToken == null || pushToken.isEmpty() || !values.containsKey("svcID")) {
                return GameServerStandIn.Answer.json(400,
                        Map.of("errorCode", 400, "errorText", "invalid parameter", "errorDetail", "svcID and pushToken are required"));
            }
            pushTokens.put(Objects.requireNonNullElse(call.header("guid"), ""), pushToken);
            Map<String, Object> result = new HashMap<>();
            result.put("npToken", values.get("npToken"));
            return GameServerStandIn.Answer.json(Map.of("errorCode", 0, "result", result));
        });
    }
}
