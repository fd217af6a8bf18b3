package com.callalin.server;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in endpoints of the Inface sdk-api server: the consent popup of a placement, and a user's
 * agreement to it, kept per guid, gid and placement code (0 none, 1 agreed, 2 disagreed). Errors come
 * as the gateway sends them: {"error": {code, message, detail}}.
 */
public final class InfaceSdkApiEndpoints implements GameServerStandIn.Endpoints {
    private final Map<String, Map<String, Object>> agreements = new ConcurrentHashMap<>();

    @Override
    public void register(GameServerStandIn server) {
        server.on("GET", "/InfaceSdkApi/contents/consent-popup/gid/{gid}/placement-code/{pc}", call -> {
            String guid = call.query.get("guid");
            if (guid == null || guid.isEmpty()) return error(400, "guid is required");
            String locale = call.query.getOrDefault("locale", "en");
            String pc = call.pathVariable("pc");
            Map<String, Object> contents = new LinkedHashMap<>();
            contents.put("language", locale);
            contents.put("title", "Consent: " + pc);
            contents.put("contents", "Do you agree to " + pc + "?");
            contents.put("single_button_name", "OK");
            contents.put("confirm_button_name", "Agree");
            contents.put("cancel_button_name", "Disagree");
            Map<String, Object> answer = new LinkedHashMap<>(agreement(guid, call.pathVariable("gid"), pc));
            answer.put("id", call.pathVariable("gid") + ":" + pc);
            answer.put("gid", call.pathVariable("gid"));
            answer.put("placement_code", pc);
            answer.put("button_type", "confirm_cancel");
            answer.put("contents_info", contents);
            return GameServerStandIn.Answer.json(answer);
        });
        server.on("GET", "/InfaceSdkApi/user-meta/consent-popup/guid/{guid}/agreement", call -> {
            String gid = call.query.get("gid");
            String pc = call.query.get("placement-code");
            if (gid == null || pc == null) return error(400, "gid and placement-code are required");
            return GameServerStandIn.Answer.json(agreement(call.pathVariable("guid"), gid, pc));
        });
        server.on("POST", "/InfaceSdkApi/user-meta/consent-popup/guid/{guid}/agreement", call -> {
            var body = call.json();
            if (!body.has("gid") || !body.has("placement_code") || !body.has("is_agreed")) {
                return error(400, "gid, placement_code and is_agreed are required");
            }
            Map<String, Object> agreement = new LinkedHashMap<>();
            agreement.put("agreement_status", body.get("is_agreed").getAsBoolean() ? 1 : 2);
            agreement.put("agreed_at", Instant.now().toString());
            agreements.put(key(call.pathVariable("guid"), body.get("gid").getAsString(),
                    body.get("placement_code").getAsString()), agreement);
            return GameServerStandIn.Answer.json(agreement);
        });
    }

    private Map<String, Object> agreement(String guid, String gid, String pc) {
        return agreements.getOrDefault(key(guid, gid, pc), Map.of("agreement_status", 0));
    }

    private static String key(String guid, String gid, String pc) {
        return guid + "|" + gid + "|" + pc;
    }

    private static GameServerStandIn.Answer error(int status, String detail) {
        return GameServerStandIn.Answer.json(status,
                Map.of("error", Map.of("code", status, "message", "invalid request", "detail", detail)));
    }
}
