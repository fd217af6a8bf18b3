package com.callalin.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in endpoints of the Bolt server (enterToy, createNPToken). The client's npparams header is
 * JSON encrypted with the COMMON key under the npsn header; request bodies are encrypted with the crypto
 * type the request names under the npsn, and encrypted answers under the guid header (NXCrypto's scheme).
 * A token listed in {@link #expiredTokens} is answered with TokenExpired (5003); npparams that cannot
 * be read are answered with InvalidAuth (5001).
 */
public final class BoltEndpoints implements GameServerStandIn.Endpoints {
    static final int INVALID_AUTH = 5001;
    static final int TOKEN_EXPIRED = 5003;

    /** NP tokens the server takes as expired. */
    public static final Set<String> expiredTokens = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger issued = new AtomicInteger();

    @Override
    public void register(GameServerStandIn server) {
        server.on("POST", "/Bolt/sdk/enterToy.nx", call -> {
            JsonObject params = npparams(call);
            if (params == null) return error(INVALID_AUTH, "invalid npparams");
            if (expiredTokens.contains(string(params, "npToken"))) return error(TOKEN_EXPIRED, "token expired");
            byte[] body = new NXCrypto().decrypt(call.body, NXToyCryptoType.COMMON, key(call, "npsn"));
            if (body == null) return error(INVALID_AUTH, "body not readable");
            JsonObject values = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!values.has("mcc") || !values.has("mnc")) return error(400, "mcc and mnc are required");
            return GameServerStandIn.Answer.json(Map.of("errorCode", 0,
                    "result", Map.of("svcID", string(params, "svcID"))));
        });
        server.on("GET", "/Bolt/sdk/createNPToken.nx", call -> {
            JsonObject params = npparams(call);
            String old = params == null ? "" : string(params, "npToken");
            if (old.isEmpty()) return error(INVALID_AUTH, "no NP token to renew");
            String token = "np" + call.header("npsn") + "-" + issued.incrementAndGet();
            String json = GameServerStandIn.GSON.toJson(Map.of("errorCode", 0, "result", Map.of("npToken", token)));
            byte[] encrypted = new NXCrypto().encrypt(json.getBytes(StandardCharsets.UTF_8), NXToyCryptoType.NPSN,
                    key(call, "guid"));
            return new GameServerStandIn.Answer(200, encrypted);
        });
    }

    private static JsonObject npparams(GameServerStandIn.Call call) {
        String hex = call.header("npparams");
        if (hex == null || hex.isEmpty() || hex.length() % 2 != 0) return null;
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] plain = new NXCrypto().decrypt(bytes, NXToyCryptoType.COMMON, key(call, "npsn"));
        return plain == null ? null : JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static long key(GameServerStandIn.Call call, String header) {
        try {
            return Long.parseLong(call.header(header));
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private static GameServerStandIn.Answer error(int code, String text) {
        return GameServerStandIn.Answer.json(Map.of("errorCode", code, "errorText", text));
    }
}
