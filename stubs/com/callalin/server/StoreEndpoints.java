package com.callalin.server;

import android.util.Base64;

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
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the store (stamp) server and the toy server's store endpoints, spoken to through the Java
 * request postman (wire format: {@link ToyPostmanEndpoints}). A stamp is one payment's record:
 * <p>
 * POST /Store/sdk/stamp/storeInfo: the store's delivery version ({@link #deliveryVersion}).
 * POST /Store/sdk/stamp/issue {userId, productId, quantity, servicePayload, marketType, promotion, type}: a new
 * stamp, id "t" + 13-digit time + ":" + 32 letters/digits + ":" + market type, and its token; "promotion"
 * tells whether the request carried the simulated-promotion marker (hex of its NXCrypto COMMON encryption).
 * POST /Store/sdk/stamp/purchase {stampId, purchaseData}: checks that the store's purchase is of the
 * stamp's product and carries the stamp id (its developer payload), then marks the stamp purchased (quantity from the purchase);
 * a subscription's stamp is linked to its purchase the same way.
 * POST /Store/sdk/stamp/finish {stampToken}: a purchased stamp becomes finished (delivered); a stamp
 * in {@link #REFUNDED} is refused.
 * POST /Store/sdk/stamp/restore {userId, type}: the user's purchased stamps of that type ("inapp" or "subscription",
 * as issued) not yet finished.
 * POST /Bolt/sdk/checkCountry.nx {itemId}, signed in: is_purchasable unless the item is in {@link #UNPURCHASABLE}.
 * POST /Bolt/sdk/marketProducts.nx {pids}: those of the ids (Base64 JSON array) that {@link #MARKET_PRODUCTS} holds.
 */
public final class StoreEndpoints implements GameServerStandIn.Endpoints {
    public static final Map<String, Map<String, Object>> STAMPS = new ConcurrentHashMap<>();
    public static final Set<String> REFUNDED = ConcurrentHashMap.newKeySet();
    public static final Set<String> UNPURCHASABLE = ConcurrentHashMap.newKeySet();
    public static final Set<String> MARKET_PRODUCTS = ConcurrentHashMap.newKeySet();
    public static volatile int deliveryVersion = 1;
    private static final String PROMOTION_MARKER = "store.billing.simulate.promo";

    @Override
    public void register(GameServerStandIn server) {
        server.on("POST", "/Store/sdk/stamp/storeInfo", call -> {
            ToyPostmanEndpoints.read(call);
            return ok(call, Map.of("deliveryVersion", deliveryVersion));
        });
        server.on("POST", "/Store/sdk/stamp/issue", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            String stampId = String.format("t%013d:%s:%s", System.currentTimeMillis(),
                    UUID.randomUUID().toString().replace("-", ""), string(body, "marketType"));
            Map<String, Object> stamp = new LinkedHashMap<>();
            stamp.put("stampId", stampId);
            stamp.put("stampToken", UUID.randomUUID().toString());
            stamp.put("userId", string(body, "userId"));
            stamp.put("productId", string(body, "productId"));
            stamp.put("quantity", body.has("quantity") ? body.get("quantity").getAsInt() : 1);
            stamp.put("servicePayload", string(body, "servicePayload"));
            stamp.put("type", string(body, "type"));
            String promotion = string(body, "promotion");
            stamp.put("promotion", promotion != null && PROMOTION_MARKER.equals(new String(new NXCrypto().decrypt(
                    hex(promotion), NXToyCryptoType.COMMON, 0L), StandardCharsets.UTF_8)));
            stamp.put("state", "issued");
            STAMPS.put(stampId, stamp);
            return ok(call, stamp);
        });
        server.on("POST", "/Store/sdk/stamp/purchase", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            Map<String, Object> stamp = STAMPS.get(string(body, "stampId"));
            JsonObject purchase = body.has("purchaseData") ? JsonParser.parseString(string(body, "purchaseData")).getAsJsonObject() : null;
            if (stamp == null || !"issued".equals(stamp.get("state")) || purchase == null
                    || !stamp.get("productId").equals(string(purchase, "productId"))
                    || !stamp.get("stampId").equals(purchase.has("developerPayload")
                    ? string(purchase, "developerPayload") : string(purchase, "obfuscatedProfileId"))) {
                return fail(call, 4002, "purchase does not match the stamp");
            }
            stamp.put("quantity", purchase.get("quantity").getAsInt());
            stamp.put("state", "purchased");
            return ok(call, stamp);
        });
        server.on("POST", "/Store/sdk/stamp/finish", call -> {
            String token = string(ToyPostmanEndpoints.read(call), "stampToken");
            for (Map<String, Object> stamp : STAMPS.values()) {
                if (stamp.get("stampToken").equals(token)) {
                    if (REFUNDED.contains(stamp.get("stampId"))) {
                        return fail(call, 4004, "refunded stamp");
                    }
                    if (!"purchased".equals(stamp.get("state"))) {
                        return fail(call, 4003, "stamp is " + stamp.get("state"));
                    }
                    stamp.put("state", "finished");
                    return ok(call, stamp);
                }
            }
            return fail(call, 4001, "unknown stamp token");
        });
        server.on("POST", "/Store/sdk/stamp/restore", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            String userId = string(body, "userId");
            List<Map<String, Object>> stamps = new ArrayList<>();
            for (Map<String, Object> stamp : STAMPS.values()) {
                if (string(body, "type").equals(stamp.get("type")) && "purchased".equals(stamp.get("state"))
                        && String.valueOf(userId).equals(stamp.get("userId"))) {
                    stamps.add(stamp);
                }
            }
            return ok(call, Map.of("restoreStamps", stamps));
        });
        server.on("POST", "/Bolt/sdk/checkCountry.nx", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            if (call.header("x-toy-npsn") == null) {
                return fail(call, 5001, "auth not valid");
            }
            Map<String, Object> answer = ToyPostmanEndpoints.result(0, "", null);
            answer.put("is_purchasable", !UNPURCHASABLE.contains(string(body, "itemId")));
            return ToyPostmanEndpoints.answer(call, answer);
        });
        server.on("POST", "/Bolt/sdk/marketProducts.nx", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            String ids = new String(Base64.decode(string(body, "pids"), Base64.DEFAULT), StandardCharsets.UTF_8);
            List<String> pids = new ArrayList<>();
            for (JsonElement id : JsonParser.parseString(ids).getAsJsonArray()) {
                if (MARKET_PRODUCTS.contains(id.getAsString())) {
                    pids.add(id.getAsString());
                }
            }
            Map<String, Object> answer = ToyPostmanEndpoints.result(0, "", null);
            answer.put("pids", pids);
            return ToyPostmanEndpoints.answer(call, answer);
        });
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static GameServerStandIn.Answer ok(GameServerStandIn.Call call, Object result) {
        return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(0, "", result));
    }

    private static GameServerStandIn.Answer fail(GameServerStandIn.Call call, int code, String text) {
        return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(code, text, null));
    }
}
