package com.callalin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the community server (plain JSON) and the toy server's community and Eve endpoints
 * (wire format: {@link ToyPostmanEndpoints}). State is held by whoever runs the server:
 * <p>
 * POST /Community/community/getCommunity {"clientId", "country", "lastAccessCommunityId"}: the community of
 * {@link #COMMUNITIES} whose id is the last-access id, else the one of the country ({@link #COUNTRY_COMMUNITY});
 * none gives 33920 (coming soon). While {@link #MAINTENANCE} holds {"startDate", "endDate", "content"} the
 * answer is COMMUNITY_MAINTENANCE (93601) with it as errorDetail, and the community.
 * POST /Community/community/getCommunityInfo {"type", "id", "country"}: the community that
 * {@link #BOARD_COMMUNITY} names for "type:id"; none gives 4 (not found).
 * GET /Community/community/board/{boardId}/threads: {"boardTitle", "threads"} of {@link #BOARD_THREADS}; an
 * unknown board gives HTTP 404 {"errorCode": 404}.
 * POST /Community/boara/getNewRecordNum {"senderId"}: {"result": {"newRecordNum"}} of {@link #NEW_RECORDS};
 * an unknown sender gives 60002.
 * POST /Bolt/sdk/v2/isExistBatchNotice.nx {"commId"}: {"result": {"isExist"}}, whether {@link #BATCH_NOTICES}
 * holds the community; each request is counted in {@link #BATCH_NOTICE_REQUESTS}.
 * POST /Bolt/sdk/getVisibleEvePlacements.nx {"placementIDs"}, signed in: the asked ones that
 * {@link #VISIBLE_EVE_PLACEMENTS} holds.
 * POST /Bolt/sdk/getBasePlate.nx {"group"}: {"result": the plate of {@link #PLATES}} ({"title", "recipes":
 * [{"type", "title", "meta"}]}); an unknown group gives 404.
 */
public final class CommunityEndpoints implements GameServerStandIn.Endpoints {
    /** Communities by id: {"communityId", "communityHome", "regionChangeList", "userTitle"}. */
    public static final Map<Long, Map<String, Object>> COMMUNITIES = new ConcurrentHashMap<>();
    public static final Map<String, Long> COUNTRY_COMMUNITY = new ConcurrentHashMap<>();
    /** "board:12" or "thread:34" to a community id. */
    public static final Map<String, Long> BOARD_COMMUNITY = new ConcurrentHashMap<>();
    public static volatile Map<String, String> MAINTENANCE;
    /** Board id to {"boardTitle", "threads": [{"threadId", "title", ...}]}. */
    public static final Map<Long, Map<String, Object>> BOARD_THREADS = new ConcurrentHashMap<>();
    public static final Map<String, Integer> NEW_RECORDS = new ConcurrentHashMap<>();
    public static final Set<String> BATCH_NOTICES = ConcurrentHashMap.newKeySet();
    public static final AtomicInteger BATCH_NOTICE_REQUESTS = new AtomicInteger();
    public static final Set<String> VISIBLE_EVE_PLACEMENTS = ConcurrentHashMap.newKeySet();
    public static final Map<Integer, Map<String, Object>> PLATES = new ConcurrentHashMap<>();

    @Override
    public void register(GameServerStandIn server) {
        server.on("POST", "/Community/community/getCommunity", call -> {
            JsonObject body = call.json();
            Map<String, Object> community = COMMUNITIES.get(body.get("lastAccessCommunityId").getAsLong());
            if (community == null) {
                Long id = COUNTRY_COMMUNITY.get(body.get("country").getAsString());
                community = id == null ? null : COMMUNITIES.get(id);
            }
            return community(community, 33920);
        });
        server.on("POST", "/Community/community/getCommunityInfo", call -> {
            JsonObject body = call.json();
            Long id = BOARD_COMMUNITY.get(body.get("type").getAsString() + ":" + body.get("id").getAsString());
            return community(id == null ? null : COMMUNITIES.get(id), 4);
        });
        server.on("GET", "/Community/community/board/{boardId}/threads", call -> {
            Map<String, Object> board = BOARD_THREADS.get(Long.parseLong(call.pathVariable("boardId")));
            return board == null ? GameServerStandIn.Answer.json(404, Map.of("errorCode", 404, "errorText", "no such board"))
                    : GameServerStandIn.Answer.json(board);
        });
        server.on("POST", "/Community/boara/getNewRecordNum", call -> {
            Integer count = NEW_RECORDS.get(call.json().get("senderId").getAsString());
            return GameServerStandIn.Answer.json(count == null ? ToyPostmanEndpoints.result(60002, "sender not found", null)
                    : ToyPostmanEndpoints.result(0, "", Map.of("newRecordNum", count)));
        });
        server.on("POST", "/Bolt/sdk/v2/isExistBatchNotice.nx", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            BATCH_NOTICE_REQUESTS.incrementAndGet();
            boolean exists = body.has("commId") && BATCH_NOTICES.contains(body.get("commId").getAsString());
            return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(0, "", Map.of("isExist", exists)));
        });
        server.on("POST", "/Bolt/sdk/getVisibleEvePlacements.nx", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            if (call.header("x-toy-npsn") == null) {
                return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(5001, "auth not valid", null));
            }
            List<String> visible = new ArrayList<>();
            for (JsonElement id : body.getAsJsonArray("placementIDs")) {
                if (VISIBLE_EVE_PLACEMENTS.contains(id.getAsString())) {
                    visible.add(id.getAsString());
                }
            }
            return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(0, "", Map.of("placementIDs", visible)));
        });
        server.on("POST", "/Bolt/sdk/getBasePlate.nx", CommunityEndpoints::plate);
    }

    private static GameServerStandIn.Answer plate(GameServerStandIn.Call call) {
        Map<String, Object> plate = PLATES.get(ToyPostmanEndpoints.read(call).get("group").getAsInt());
        return ToyPostmanEndpoints.answer(call, plate == null ? ToyPostmanEndpoints.result(404, "no such plate", null)
                : ToyPostmanEndpoints.result(0, "", plate));
    }

    private static GameServerStandIn.Answer community(Map<String, Object> community, int missingCode) {
        if (community == null) {
            return GameServerStandIn.Answer.json(ToyPostmanEndpoints.result(missingCode, "community not available", null));
        }
        Map<String, Object> answer = ToyPostmanEndpoints.result(0, "", null);
        Map<String, String> maintenance = MAINTENANCE;
        if (maintenance != null) {
            answer.put("errorCode", 93601);
            answer.put("errorText", "community maintenance");
            answer.put("errorDetail", GameServerStandIn.GSON.toJson(maintenance));
        }
        answer.putAll(community);
        return GameServerStandIn.Answer.json(answer);
    }
}
