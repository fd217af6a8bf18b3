package com.callalin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the livestream (IM) server under the sdk-api host: each client (its "uuid") attaches
 * an NP token, subscribes streams and SDK targets and fetches the events sent to them.
 * <p>
 * POST /InfaceSdkApi/livestream/{auth|connect|subscribe|unsubscribe|clear|subscribeSdkTarget|notifyConnectGame|events}
 * with a JSON body {"uuid", ...}. A stream is named by "stream", else by the "streamName" member of
 * the subscription body. {@link #publish} and {@link #publishSdkTarget} play the service that sends
 * events; "events" hands a client the events queued for it ({"events": [{"name", "body", "sdkTarget"?}]}).
 * A client that has no non-empty token attached gets result 0 from every request but auth.
 */
public final class LivestreamEndpoints implements GameServerStandIn.Endpoints {
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    public static final Map<String, Set<String>> streams = new ConcurrentHashMap<>();
    public static final Map<String, Set<String>> sdkTargets = new ConcurrentHashMap<>();
    /** The game world/channel each client said it joined. */
    public static final Map<String, String> games = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, Object>>> queues = new ConcurrentHashMap<>();

    @Override
    public void register(GameServerStandIn server) {
        server.on("POST", "/InfaceSdkApi/livestream/{action}", call -> {
            JsonObject body = call.json();
            String uuid = body.get("uuid").getAsString();
            String action = call.pathVariable("action");
            if (action.equals("auth")) {
                String token = body.has("token") ? body.get("token").getAsString() : "";
                tokens.put(uuid, token);
                return result(token.isEmpty() ? 0 : 1);
            }
            if (tokens.getOrDefault(uuid, "").isEmpty() && !action.equals("connect")) {
                return action.equals("events") ? GameServerStandIn.Answer.json(Map.of("events", List.of())) : result(0);
            }
            switch (action) {
                case "connect":
                    return result(1);
                case "subscribe":
                    return result(streams.computeIfAbsent(uuid, k -> ConcurrentHashMap.newKeySet()).add(stream(body)) ? 1 : 0);
                case "unsubscribe":
                    return result(streams.getOrDefault(uuid, Set.of()).contains(stream(body)) && streams.get(uuid).remove(stream(body)) ? 1 : 0);
                case "clear":
                    streams.remove(uuid);
                    return result(1);
                case "subscribeSdkTarget":
                    sdkTargets.computeIfAbsent(uuid, k -> ConcurrentHashMap.newKeySet()).add(body.get("sdkTarget").getAsString());
                    return result(1);
                case "notifyConnectGame":
                    games.put(uuid, body.get("worldID").getAsString() + "/" + body.get("channelID").getAsString());
                    return result(1);
                case "events":
                    List<Map<String, Object>> queue = queues.remove(uuid);
                    return GameServerStandIn.Answer.json(Map.of("events", queue == null ? List.of() : queue));
                default:
                    return GameServerStandIn.Answer.json(404, Map.of("code", 404, "message", "no action " + action));
            }
        });
    }

    /** Sends an event to every client subscribed to the stream. */
    public static void publish(String stream, String eventName, String body) {
        streams.forEach((uuid, names) -> {
            if (names.contains(stream)) {
                queue(uuid).add(Map.of("name", eventName, "body", body));
            }
        });
    }

    /** Sends an event to every client subscribed to the SDK target. */
    public static void publishSdkTarget(String sdkTarget, String eventName, String body) {
        sdkTargets.forEach((uuid, names) -> {
            if (names.contains(sdkTarget)) {
                queue(uuid).add(Map.of("name", eventName, "body", body, "sdkTarget", sdkTarget));
            }
        });
    }

    private static List<Map<String, Object>> queue(String uuid) {
        return queues.computeIfAbsent(uuid, k -> new CopyOnWriteArrayList<>());
    }

    private static String stream(JsonObject body) {
        JsonElement stream = body.get("stream");
        if (stream != null && !stream.isJsonNull()) {
            return stream.getAsString();
        }
        String subscription = body.get("body").getAsString();
        try {
            JsonElement name = JsonParser.parseString(subscription).getAsJsonObject().get("streamName");
            return name == null ? subscription : name.getAsString();
        } catch (RuntimeException e) {
            return subscription;
        }
    }

    private static GameServerStandIn.Answer result(int result) {
        return GameServerStandIn.Answer.json(Map.of("result", result));
    }
}
