package com.callalin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the coupon server: POST /Coupon/coupon/redeem {order_id, pin, character_name, ...}, signed in
 * (x-toy-npsn). A coupon is redeemable when {@link #COUPONS} holds its PIN (or order id) as unused; it is
 * then used by that user. Answers are {code, message, trace_id, request_id, detail, svc_code, sdk_res_code,
 * data}: "0" on success; 404 code 40401 for an unknown coupon, 409 code 40901 for a used one, 401 code
 * 40101 when not signed in.
 */
public final class CouponEndpoints implements GameServerStandIn.Endpoints {
    /** Coupon PIN or order id to the user that used it ("" while unused). */
    public static final Map<String, String> COUPONS = new ConcurrentHashMap<>();

    @Override
    public void register(GameServerStandIn server) {
        server.on("POST", "/Coupon/coupon/redeem", call -> {
            JsonObject body = call.json();
            String user = call.header("x-toy-npsn");
            if (user == null || user.isEmpty()) {
                return answer(401, 40101, "not signed in");
            }
            String coupon = text(body, "pin").isEmpty() ? text(body, "order_id") : text(body, "pin");
            String usedBy = COUPONS.get(coupon);
            if (usedBy == null) {
                return answer(404, 40401, "unknown coupon");
            }
            if (!usedBy.isEmpty()) {
                return answer(409, 40901, "coupon already used");
            }
            COUPONS.put(coupon, user);
            return answer(200, 0, "");
        });
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static GameServerStandIn.Answer answer(int status, int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        answer.put("trace_id", UUID.randomUUID().toString());
        answer.put("request_id", UUID.randomUUID().toString());
        answer.put("detail", message);
        answer.put("svc_code", 0);
        answer.put("sdk_res_code", code);
        answer.put("data", Map.of());
        return GameServerStandIn.Answer.json(status, answer);
    }
}
