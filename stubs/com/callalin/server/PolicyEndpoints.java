package com.callalin.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the toy server's funds-settlement (Japan) policy, spoken to through the Java request
 * postman (wire format: {@link ToyPostmanEndpoints}).
 * <p>
 * POST /Bolt/sdk/putFundsSettlementPolicy.nx {birthday: year (4 digits) then month, unpadded}, signed
 * in: keeps the user's birth year and month in {@link #BIRTHDAYS} and answers isSubscription 1 (the
 * item is confirmed before each purchase) for a user under 20 this month, else 0; a birthday that is no
 * past year and month is refused (40001).
 */
public final class PolicyEndpoints implements GameServerStandIn.Endpoints {
    /** The users' birth year and month, "yyyyM", by user id (npsn header). */
    public static final Map<String, String> BIRTHDAYS = new ConcurrentHashMap<>();

    @Override
    public void register(GameServerStandIn server) {
        server.on("POST", "/Bolt/sdk/putFundsSettlementPolicy.nx", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            String npsn = call.header("x-toy-npsn");
            if (npsn == null) {
                return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(5001, "auth not valid", null));
            }
            String birthday = body.has("birthday") ? body.get("birthday").getAsString() : "";
            LocalDate today = LocalDate.now();
            int year;
            int month;
            try {
                year = Integer.parseInt(birthday.substring(0, 4));
                month = Integer.parseInt(birthday.substring(4));
            } catch (RuntimeException e) {
                year = 0;
                month = 0;
            }
            if (month < 1 || month > 12 || year < 1900 || LocalDate.of(year, month, 1).isAfter(today)) {
                return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(40001, "invalid birthday", null));
            }
            BIRTHDAYS.put(npsn, birthday);
            int age = today.getYear() - year - (today.getMonthValue() < month ? 1 : 0);
            return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(0, "", Map.of("isSubscription", age < 20 ? 1 : 0)));
        });
    }
}
