package com.callalin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the toy (Bolt) server's platform sign-in endpoints that NXPAuth and the OTP provider
 * call through the Java request postman (wire format: {@link ToyPostmanEndpoints}).
 * <p>
 * Nexon OTP: {@link #OTP_MEMBERS} holds, by a provider's user id (memID) or by member serial number,
 * the member serial number of each OTP user (held by whoever runs the server). POST
 * /Bolt/sdk/v2/getUserSecurityInfo.nx answers NOT_OTP_USER (0) for anyone else, REGISTERED_DEVICE_USER (1)
 * when the asking device is registered for the member ({@link #REGISTERED_DEVICES}), else OTP_USER (2); the
 * securityId is base64("memberSN|authRequestToken"). POST .../registerMobileDeviceWithNexonOTP.nx registers
 * the device, .../getUserSecurityInfoLookup.nx looks the state up again after the OTP page, and
 * .../validateSecurityInfoWithNexonOTP.nx takes a token that the OTP page gave ({@link #OTP_PAGE_TOKENS},
 * which the page's stand-in fills) and answers the toy security token. That token, or a registered device's
 * authRequestToken, is kept in {@link #SECURITY_TOKENS} for the toy server's signIn.nx. A lookup of a user of
 * {@link #TURNSTILE_USERS} that carries no turnstileToken answers NeedTurnstileVerification (2070).
 * <p>
 * Arena 2FA: POST .../getArenaUserSecurityInfo.nx checks the Arena user's password (2002) and answers the state
 * of {@link #ARENA_2FA} (e-mail user 13 by default, trusted device 14 for a device of
 * {@link #ARENA_TRUSTED_DEVICES}) with the securityId base64("e-mail|mfaVerifyToken"); the 2FA page's result
 * token ({@link #ARENA_PAGE_TOKENS}) sent to .../validateSecurityInfoWithNexonOTP.nx trusts the device.
 * <p>
 * Signed in (x-toy-npsn): POST .../updatePrimaryPlatform.nx keeps the platform in {@link #PRIMARY_PLATFORMS}.
 * POST .../getSdkKeys.nx answers the SDK's API keys held in {@link #SDK_KEYS}.
 * GET /InSign/auth-selector (the console web sign-in page): redirects to consolelogin://signinresult with a
 * web_ticket for {@link #CONSOLE_USER} and its signed_in_by, or to consolelogin://nexonlogin when no console
 * account is signed in; the toy server's signIn.nx takes the ticket once ({@link #WEB_TICKETS}).
 * POST .../migrateArenaAccount.nx takes a migration token of {@link #MIGRATION_TOKENS} (once) and keeps
 * the former member id by the former guid in {@link #MIGRATED}; another token is refused (2105), a former
 * member id in {@link #UNVERIFIED_EMAILS} answers 21008 first. POST .../sendArenaEmailVerificationCode.nx
 * {"email"} sends a new code ({@link #EMAIL_CODES}); .../verifyArenaEmailCode.nx {"email", "code"} takes it
 * once and verifies the e-mail, another code is refused (21009).
 */
public final class PlatformAuthEndpoints implements GameServerStandIn.Endpoints {
    /** Arena e-mails still to verify: their migration answers 21008. */
    public static final Set<String> UNVERIFIED_EMAILS = ConcurrentHashMap.newKeySet();
    /** The verification code last sent to each e-mail. */
    public static final Map<String, String> EMAIL_CODES = new ConcurrentHashMap<>();
    /** Arena users with a second factor, by e-mail: 11 (OTP) or 12 (SMS); others are e-mail users (13). */
    public static final Map<String, Integer> ARENA_2FA = new ConcurrentHashMap<>();
    /** The result tokens the Arena 2FA page gave (filled by the page's stand-in). */
    public static final Set<String> ARENA_PAGE_TOKENS = ConcurrentHashMap.newKeySet();
    /** Devices trusted after an Arena 2FA check: "e-mail/device". */
    public static final Set<String> ARENA_TRUSTED_DEVICES = ConcurrentHashMap.newKeySet();
    public static final Map<String, Long> OTP_MEMBERS = new ConcurrentHashMap<>();
    public static final Set<String> REGISTERED_DEVICES = ConcurrentHashMap.newKeySet();
    public static final Set<String> OTP_PAGE_TOKENS = ConcurrentHashMap.newKeySet();
    /** The security tokens of passed OTP steps, to their member serial number; signIn.nx takes each once. */
    public static final Map<String, Long> SECURITY_TOKENS = new ConcurrentHashMap<>();
    /** Users (memID) whose security lookup asks for a Turnstile check until it carries a token. */
    public static final Set<String> TURNSTILE_USERS = ConcurrentHashMap.newKeySet();
    public static final Map<String, String> PRIMARY_PLATFORMS = new ConcurrentHashMap<>();
    public static final Map<String, String> SDK_KEYS = new ConcurrentHashMap<>();
    /** The console account signed in on the web sign-in page: {signed_in_by, user id}, e.g. {"steam", "st-9"}. */
    public static volatile String[] CONSOLE_USER;
    /** The web tickets the sign-in page gave, to the console user id they stand for. */
    public static final Map<String, String> WEB_TICKETS = new ConcurrentHashMap<>();
    public static final Set<String> MIGRATION_TOKENS = ConcurrentHashMap.newKeySet();
    public static final Map<String, String> MIGRATED = new ConcurrentHashMap<>();

    @Override
    public void register(GameServerStandIn server) {
        server.on("POST", "/Bolt/sdk/v2/getUserSecurityInfo.nx", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            String key = body.has("memID") ? string(body, "memID") : string(body, "memberSN");
            if (TURNSTILE_USERS.contains(key) && string(body, "turnstileToken").isEmpty()) {
                return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(2070, "Turnstile verification needed", null));
            }
            Long memberSN = OTP_MEMBERS.get(key);
            return ToyPostmanEndpoints.answer(call, securityInfo(memberSN, string(body, "otpDeviceIdentifier")));
        });
        server.on("POST", "/Bolt/sdk/v2/getArenaUserSecurityInfo.nx", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            String user = string(body, "userID");
            if (user.isEmpty()) {
                user = string(body.getAsJsonObject("optional"), "platformUserId");
            } else if (!new String(Base64.getDecoder().decode(string(body, "passwd")), StandardCharsets.UTF_8)
                    .equals(AccountEndpoints.ARENA_PASSWORDS.get(user))) {
                return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(2002, "wrong e-mail or password", null));
            }
            int state = ARENA_TRUSTED_DEVICES.contains(user + "/" + string(body, "deviceIdentifier")) ? 14 : ARENA_2FA.getOrDefault(user, 13);
            return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(0, "", Map.of("securityState", state,
                    "securityId", base64(user + "|mfa-" + UUID.randomUUID()))));
        });
        server.on("POST", "/Bolt/sdk/v2/getUserSecurityInfoLookup.nx", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            String securityId = new String(Base64.getDecoder().decode(string(body, "securityId")), StandardCharsets.UTF_8);
            Long memberSN = Long.valueOf(securityId.split("\\|")[0]);
            return ToyPostmanEndpoints.answer(call, securityInfo(memberSN, string(body, "otpDeviceIdentifier")));
        });
        server.on("POST", "/Bolt/sdk/v2/registerMobileDeviceWithNexonOTP.nx", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            REGISTERED_DEVICES.add(body.get("memberSN").getAsLong() + "/" + string(body, "otpDeviceIdentifier"));
            return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(0, "", null));
        });
        server.on("POST", "/Bolt/sdk/v2/validateSecurityInfoWithNexonOTP.nx", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            if (body.has("mfaVerifyResultToken")) {
                if (!ARENA_PAGE_TOKENS.remove(string(body, "mfaVerifyResultToken"))) {
                    return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(92109, "invalid 2FA token", null));
                }
                String user = string(body, "globalUserNo");
                ARENA_TRUSTED_DEVICES.add(user + "/" + string(body, "deviceId"));
                return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(0, "", Map.of("securityState", 14,
                        "securityId", base64(user + "|sec-" + UUID.randomUUID()))));
            }
            if (!OTP_PAGE_TOKENS.remove(string(body, "validationToken"))) {
                return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(92109, "invalid OTP token", null));
            }
            long memberSN = body.get("memberSN").getAsLong();
            String securityToken = "sec-" + memberSN + "-" + UUID.randomUUID();
            SECURITY_TOKENS.put(securityToken, memberSN);
            return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(0, "", Map.of("toySecurityToken", securityToken)));
        });
        server.on("GET", "/InSign/auth-selector", call -> {
            String[] user = CONSOLE_USER;
            String location = "consolelogin://nexonlogin";
            if (user != null) {
                String ticket = "wt-" + UUID.randomUUID();
                WEB_TICKETS.put(ticket, user[1]);
                location = "consolelogin://signinresult?web_ticket=" + ticket + "&signed_in_by=" + user[0];
            }
            return new GameServerStandIn.Answer(302, new byte[0]).header("Location", location);
        });
        server.on("POST", "/Bolt/sdk/v2/migrateArenaAccount.nx", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            if (UNVERIFIED_EMAILS.contains(string(body, "prevMemberID"))) {
                return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(21008, "e-mail not verified", null));
            }
            if (!MIGRATION_TOKENS.remove(string(body, "migrationToken"))) {
                return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(2105, "invalid migration token", null));
            }
            MIGRATED.put(string(body, "prevGuid"), string(body, "prevMemberID"));
            return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(0, "", null));
        });
        server.on("POST", "/Bolt/sdk/v2/sendArenaEmailVerificationCode.nx", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            EMAIL_CODES.put(string(body, "email"), String.format("%06d", new java.security.SecureRandom().nextInt(1_000_000)));
            return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(0, "", null));
        });
        server.on("POST", "/Bolt/sdk/v2/verifyArenaEmailCode.nx", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            if (!EMAIL_CODES.remove(string(body, "email"), string(body, "code"))) {
                return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(21009, "wrong verification code", null));
            }
            UNVERIFIED_EMAILS.remove(string(body, "email"));
            return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(0, "", null));
        });
        server.on("POST", "/Bolt/sdk/v2/getSdkKeys.nx", call -> {
            ToyPostmanEndpoints.read(call);
            return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(0, "", Map.of("apiKeys", SDK_KEYS)));
        });
        server.on("POST", "/Bolt/sdk/v2/updatePrimaryPlatform.nx", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            String npsn = call.header("x-toy-npsn");
            if (npsn == null) {
                return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(5001, "auth not valid", null));
            }
            PRIMARY_PLATFORMS.put(npsn, string(body, "platformType") + ":" + string(body, "platformUserID"));
            return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(0, "", null));
        });
    }

    private static Map<String, Object> securityInfo(Long memberSN, String device) {
        if (memberSN == null) {
            return ToyPostmanEndpoints.result(0, "", Map.of("securityState", 0, "securityId", ""));
        }
        String token = UUID.randomUUID().toString();
        String securityId = Base64.getEncoder().encodeToString((memberSN + "|" + token).getBytes(StandardCharsets.UTF_8));
        int state = REGISTERED_DEVICES.contains(memberSN + "/" + device) ? 1 : 2;
        if (state == 1) {
            SECURITY_TOKENS.put(token, memberSN);
        }
        return ToyPostmanEndpoints.result(0, "", Map.of("securityState", state, "securityId", securityId));
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
