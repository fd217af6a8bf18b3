package com.callalin.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Naver's ID login (OAuth 2) and profile API as the Naver SDK stand-in calls them, under
 * /Naver/; on registering it points that SDK at itself (system property naver.nid.baseURL).
 * GET /Naver/oauth2.0/authorize (the page the user approves on) redirects to its redirect_uri with a code for
 * the user signed in on the page ({@link #SIGNED_IN_USER}, an id of {@link #USERS}); GET /Naver/oauth2.0/token
 * exchanges the code for an access token; GET /Naver/v1/nid/me answers the token's user ({"id", "email"}).
 */
public final class NaverEndpoints implements GameServerStandIn.Endpoints {
    /** The Naver users by id: their email. */
    public static final Map<String, String> USERS = new ConcurrentHashMap<>();
    public static volatile String SIGNED_IN_USER;

    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    @Override
    public void register(GameServerStandIn server) {
        System.setProperty("naver.nid.baseURL", server.baseUrl() + "/Naver");
        server.on("GET", "/Naver/oauth2.0/authorize", call -> {
            String user = SIGNED_IN_USER;
            if (user == null || !USERS.containsKey(user)) {
                return new GameServerStandIn.Answer(302, new byte[0]).header("Location", call.query.get("redirect_uri") + "?error=access_denied");
            }
            String code = "code-" + UUID.randomUUID();
            codes.put(code, user);
            return new GameServerStandIn.Answer(302, new byte[0]).header("Location",
                    call.query.get("redirect_uri") + "?code=" + code + "&state=" + call.query.get("state"));
        });
        server.on("GET", "/Naver/oauth2.0/token", call -> {
            String user = codes.remove(call.query.getOrDefault("code", ""));
            if (user == null) {
                return GameServerStandIn.Answer.json(400, Map.of("error", "invalid_request"));
            }
            String token = "nv-" + UUID.randomUUID();
            tokens.put(token, user);
            return GameServerStandIn.Answer.json(Map.of("access_token", token, "token_type", "bearer"));
        });
        server.on("GET", "/Naver/v1/nid/me", call -> {
            String header = call.header("Authorization");
            String user = header == null ? null : tokens.get(header.replace("Bearer ", ""));
            if (user == null) {
                return new GameServerStandIn.Answer(401, "invalid token".getBytes(StandardCharsets.UTF_8));
            }
            return GameServerStandIn.Answer.json(Map.of("resultcode", "00",
                    "response", Map.of("id", user, "email", USERS.get(user))));
        });
    }
}
