package com.callalin.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for X's (Twitter's) OAuth 1 and REST v1.1 API as twitter4j 4.0.x calls it, under /X/. On
 * registering it points twitter4j at itself (the system properties twitter4j.oauth.*URL and
 * twitter4j.restBaseURL). Signatures are not checked.
 * <p>
 * POST /X/oauth/request_token keeps the oauth_callback and answers a request token; GET /X/oauth/authorize
 * (the page the user approves on) redirects to that callback with a verifier for the user signed in on the
 * page ({@link #SIGNED_IN_USER}, an id of {@link #USERS}); POST /X/oauth/access_token exchanges the
 * verifier for an access token of that user; GET /X/1.1/account/verify_credentials.json answers the user of
 * the access token ({"id", "name", "screen_name", "email"}).
 */
public final class XEndpoints implements GameServerStandIn.Endpoints {
    /** The X users by id: {"name", "screen_name", "email"}. */
    public static final Map<Long, Map<String, String>> USERS = new ConcurrentHashMap<>();
    public static volatile long SIGNED_IN_USER;

    private final Map<String, String> callbacks = new ConcurrentHashMap<>();
    private final Map<String, Long> verifiers = new ConcurrentHashMap<>();
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();

    @Override
    public void register(GameServerStandIn server) {
        String base = server.baseUrl() + "/X/";
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", base + "1.1/");

        server.on("POST", "/X/oauth/request_token", call -> {
            String token = "rt-" + UUID.randomUUID();
            callbacks.put(token, oauthParameter(call, "oauth_callback"));
            return text("oauth_token=" + token + "&oauth_token_secret=rts&oauth_callback_confirmed=true");
        });
        server.on("GET", "/X/oauth/authorize", call -> {
            String token = call.query.get("oauth_token");
            String callback = callbacks.remove(token);
            if (callback == null || !USERS.containsKey(SIGNED_IN_USER)) {
                return new GameServerStandIn.Answer(401, "unknown request token or user".getBytes(StandardCharsets.UTF_8));
            }
            String verifier = "v-" + UUID.randomUUID();
            verifiers.put(verifier, SIGNED_IN_USER);
            return new GameServerStandIn.Answer(302, new byte[0])
                    .header("Location", callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
        });
        server.on("POST", "/X/oauth/access_token", call -> {
            Long user = verifiers.remove(oauthParameter(call, "oauth_verifier"));
            if (user == null) {
                return new GameServerStandIn.Answer(401, "invalid verifier".getBytes(StandardCharsets.UTF_8));
            }
            String token = user + "-" + UUID.randomUUID();
            accessTokens.put(token, user);
            return text("oauth_token=" + token + "&oauth_token_secret=ats&user_id=" + user
                    + "&screen_name=" + USERS.get(user).get("screen_name"));
        });
        server.on("GET", "/X/1.1/account/verify_credentials.json", call -> {
            Long user = accessTokens.get(oauthParameter(call, "oauth_token"));
            if (user == null) {
                return GameServerStandIn.Answer.json(401, Map.of("errors", new Object[]{Map.of("code", 89, "message", "Invalid or expired token.")}));
            }
            Map<String, Object> json = new java.util.HashMap<>(USERS.get(user));
            json.put("id", user);
            json.put("id_str", String.valueOf(user));
            json.put("created_at", "Wed Aug 29 17:12:58 +0000 2012");
            return GameServerStandIn.Answer.json(200, json);
        });
    }

    private static GameServerStandIn.Answer text(String body) {
        return new GameServerStandIn.Answer(200, body.getBytes(StandardCharsets.UTF_8)).header("Content-Type", "text/plain");
    }

    /** An OAuth parameter: from the Authorization header, else the form body or the query. */
    private static String oauthParameter(GameServerStandIn.Call call, String name) {
        String header = call.header("Authorization");
        Matcher matcher = Pattern.compile(name + "=\"([^\"]*)\"").matcher(header == null ? "" : header);
        if (matcher.find()) {
            return URLDecoder.decode(matcher.group(1), StandardCharsets.UTF_8);
        }
        for (String pair : call.bodyString().split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return call.query.getOrDefault(name, "");
    }
}
