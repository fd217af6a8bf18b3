package com.callalin.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the toy (Bolt) server's endpoints that the Java request postman (NXToyRequestPostman)
 * calls, and the postman's wire format for other families: {@link #read} decrypts a request body as
 * its x-toy-crypto header says (key number 0 for COMMON, x-toy-npsn for NPSN) and {@link #answer}
 * encrypts the JSON answer ({"errorCode", "errorText", "errorDetail", "result"}) as
 * x-toy-response-crypto says.
 * <p>
 * POST /Bolt/sdk/getUrlCallSettings.nx {"placementIds": [...]}: the settings the server holds for
 * those placements ({@link #URL_CALL_SETTINGS}, set by the service's operators, here by whoever
 * starts the server); placements without one are left out.
 */
public final class ToyPostmanEndpoints implements GameServerStandIn.Endpoints {
    /** The url call settings by placement id: {"placementId", "url", "type"}. */
    public static final Map<String, Map<String, String>> URL_CALL_SETTINGS = new ConcurrentHashMap<>();

    @Override
    public void register(GameServerStandIn server) {
        server.on("POST", "/Bolt/sdk/getUrlCallSettings.nx", call -> {
            JsonObject body = read(call);
            if (call.header("x-toy-npsn") == null) {
                return answer(call, result(5001, "auth not valid", null));
            }
            List<Map<String, String>> settings = new ArrayList<>();
            for (JsonElement id : body.getAsJsonArray("placementIds")) {
                Map<String, String> setting = URL_CALL_SETTINGS.get(id.getAsString());
                if (setting != null) {
                    settings.add(setting);
                }
            }
            return answer(call, result(0, "", Map.of("urlCallSettings", settings)));
        });
    }

    /** The request's JSON body, decrypted. */
    public static JsonObject read(GameServerStandIn.Call call) {
        String crypto = call.header("x-toy-crypto");
        byte[] body = crypto == null ? call.body : new NXCrypto().decrypt(call.body, NXToyCryptoType.valueOf(crypto), key(call, crypto));
        if (body == null) {
            throw new IllegalArgumentException("body does not decrypt with " + crypto);
        }
        return body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A postman answer body: errorCode, errorText, errorDetail and result (when not null). */
    public static Map<String, Object> result(int errorCode, String errorText, Object result) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", errorCode);
        answer.put("errorText", errorText);
        answer.put("errorDetail", "");
        if (result != null) {
            answer.put("result", result);
        }
        return answer;
    }

    /** The answer as JSON, encrypted as the request asks. */
    public static GameServerStandIn.Answer answer(GameServerStandIn.Call call, Object value) {
        byte[] json = GameServerStandIn.GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
        String crypto = call.header("x-toy-response-crypto");
        if (crypto == null) {
            return GameServerStandIn.Answer.json(200, GameServerStandIn.GSON.toJson(value));
        }
        byte[] body = new NXCrypto().encrypt(json, NXToyCryptoType.valueOf(crypto), key(call, crypto));
        return new GameServerStandIn.Answer(200, body).header("Content-Type", "application/octet-stream");
    }

    private static long key(GameServerStandIn.Call call, String crypto) {
        String npsn = call.header("x-toy-npsn");
        if (!"NPSN".equals(crypto) || npsn == null) {
            return 0;
        }
        try {
            return Long.parseLong(npsn);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
