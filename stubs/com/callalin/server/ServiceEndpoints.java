package com.callalin.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the toy (Bolt) server's service endpoints that the service facades call through the
 * Java request postman (wire format: {@link ToyPostmanEndpoints}).
 * <p>
 * POST /Bolt/sdk/v2/enterToy.nx {"mnc", "mcc"}: the service's configuration ({@link #SERVICE}, held by
 * whoever runs the server), the InSign one ({@link #INSIGN}), the country and, to a signed-in caller, the terms added
 * since sign-in ({@link #TERMS}) with the user's answers as "termsAgree"; while {@link #MAINTENANCE} holds a maintenance
 * ({"category", "detailType", "startTime", "finishTime"}) the answer is 5010 with it instead. Each
 * request is counted in {@link #ENTER_TOY_REQUESTS}.
 * <p>
 * POST /Bolt/sdk/v2/checkMaintenance.nx {"gameServerCode"}, signed in (x-toy-npsn): 5010 with the
 * maintenance that {@link #GAME_SERVER_MAINTENANCE} holds for that game server, else 0.
 * <p>
 * POST /Bolt/sdk/v2/getGtable.nx: the service's game table, {@link #GTABLE}.
 */
public final class ServiceEndpoints implements GameServerStandIn.Endpoints {
    public static final Map<String, Object> SERVICE = new ConcurrentHashMap<>();
    /** The InSign configuration (e.g. "useKrpcSimpleSignup"), answered as enterToy's "insign". */
    public static final Map<String, Object> INSIGN = new ConcurrentHashMap<>();
    /** Terms that enterToy asks a signed-in user to answer (as AccountEndpoints.term builds them). */
    public static final java.util.List<Map<String, Object>> TERMS = new java.util.concurrent.CopyOnWriteArrayList<>();
    public static volatile Map<String, Object> MAINTENANCE;
    public static final Map<String, Map<String, Object>> GAME_SERVER_MAINTENANCE = new ConcurrentHashMap<>();
    /** The service's game table (getGtable). */
    public static final Map<String, Object> GTABLE = new ConcurrentHashMap<>();
    public static final java.util.concurrent.atomic.AtomicInteger ENTER_TOY_REQUESTS = new java.util.concurrent.atomic.AtomicInteger();

    @Override
    public void register(GameServerStandIn server) {
        server.on("POST", "/Bolt/sdk/v2/enterToy.nx", call -> {
            read(call);
            ENTER_TOY_REQUESTS.incrementAndGet();
            Map<String, Object> maintenance = MAINTENANCE;
            if (maintenance != null) {
                return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(5010, "service maintenance",
                        Map.of("maintenanceInfo", maintenance)));
            }
            Map<String, Object> answer = new java.util.HashMap<>(Map.of("service", SERVICE, "insign", INSIGN, "country", "KR"));
            AccountEndpoints.User user = AccountEndpoints.userOf(call);
            if (user != null) {
                answer.put("termsAgree", AccountEndpoints.termsOf(user.guid, TERMS));
            }
            return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(0, "", answer));
        });
        server.on("POST", "/Bolt/sdk/v2/getGtable.nx", call -> {
            read(call);
            return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(0, "", GTABLE));
        });
        server.on("POST", "/Bolt/sdk/v2/checkMaintenance.nx", call -> {
            JsonObject body = read(call);
            if (call.header("x-toy-npsn") == null) {
                return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(5001, "auth not valid", null));
            }
            Map<String, Object> maintenance = GAME_SERVER_MAINTENANCE.get(body.get("gameServerCode").getAsString());
            return ToyPostmanEndpoints.answer(call, maintenance == null ? ToyPostmanEndpoints.result(0, "", null)
                    : ToyPostmanEndpoints.result(5010, "game server maintenance", Map.of("maintenanceInfo", maintenance)));
        });
    }

    private static JsonObject read(GameServerStandIn.Call call) {
        return ToyPostmanEndpoints.read(call);
    }
}
