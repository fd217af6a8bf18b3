package com.callalin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the toy (Bolt) server's account, terms and device endpoints (wire format:
 * {@link ToyPostmanEndpoints}). Users are kept by login type and id; a provider's user (Beanfun, NXCom,
 * ...) is made at its first sign-in, an Arena user must be held in {@link #ARENA_PASSWORDS} and give that
 * password, a Nexon.com user likewise in {@link #NEXON_PASSWORDS}. Signed-in calls name the user by x-toy-npsn and x-toy-nptoken.
 * <ul>
 * <li>POST /Bolt/sdk/v2/signIn.nx {"memType", "userID", "passwd" (Base64), "email"}: {"guid", "token",
 * "termsAgree"} (the terms with the user's answers), "loginResultType" 2 (Changed) for an account change; 2002 for a wrong Arena password, 1205 for a user in
 * {@link #INACTIVE}; {"securityToken", "memberSN"} of a passed OTP step ({@link PlatformAuthEndpoints#SECURITY_TOKENS})
 * give "nkUserInfo" {"NexonSN"}.</li>
 * <li>POST /Bolt/sdk/v2/signOut.nx: forgets the token; getLoginHistory.nx: {"history"}, the user's sign-ins
 * (login type, time), newest first.</li>
 * <li>POST /Bolt/sdk/v2/getJoinServiceListByNpsn.nx: {"mobileList", "pcList"} ({@link #MOBILE_GAMES},
 * {@link #PC_GAMES}).</li>
 * <li>POST /Bolt/sdk/v2/deleteAccount.nx: deletes the user; 21032 with {"csUrl"} for a user whose id is in
 * {@link #GLOBAL_ACCOUNTS}.</li>
 * <li>POST /Bolt/sdk/v2/getEncryptTokenByNexonSN.nx: {"encrypt"}, the token of the withdrawal page;
 * GET /Page/membership/withdrawal?token: the page's withdrawal (the user is gone);
 * POST /Bolt/sdk/v2/getNexonUserStatus.nx: 0 while the user exists, else 1301.</li>
 * <li>POST /Bolt/sdk/v2/getTermsList.nx: {"terms"} ({@link #TERMS}); agreeTerms.nx, agreeTermsWithTicket.nx
 * and agreeTermsWithoutUpdateToyToken.nx {"terms"}: keep the user's answers ({@link #AGREED}), {"npToken"};
 * encryptForIdentityVerification.nx: {"state", "webToken"}.</li>
 * <li>POST /Bolt/sdk/v2/sendEmailForUnprotectNUser.nx {"emailId", "languageCode"}: the password-reset mail to
 * an Arena user ({@link #ARENA_PASSWORDS}), kept in {@link #RESET_MAILS}; 2002 for an unknown e-mail.</li>
 * <li>POST /Bolt/sdk/validateTrustedDevice.nx: 5001 signed out, 9302 for a guest, 9301 once the user has
 * {@link #TRUSTED_DEVICE_LIMIT} devices, else 0 (the device is registered).</li>
 * <li>POST /Bolt/sdk/v2/validateNXLogin.nx and getNexonSNByNXKLogin.nx {"userID", "passwd"}: a Nexon.com account
 * of {@link #NEXON_PASSWORDS} ({"guid", "memberId", "memberType", "nexonSN", ...}; 2002 for a wrong password);
 * getNexonSNByMembershipID.nx {"memType", "memID"}: the membership's serial number; getNexonSNByTPA.nx
 * {"token"}: the membership a web TPA sign-in gave the token for ({@link #TPA_TOKENS}). Each answers 1205 with
 * the account's ids for an account in {@link #INACTIVE}; reactivateAccount.nx {"memType", "memberID"} takes it
 * out.</li>
 * </ul>
 */
public final class AccountEndpoints implements GameServerStandIn.Endpoints {
    public static final Map<String, String> ARENA_PASSWORDS = new ConcurrentHashMap<>();
    /** Nexon.com accounts: id to password. */
    public static final Map<String, String> NEXON_PASSWORDS = new ConcurrentHashMap<>();
    /** Tokens of web TPA sign-ins: token to "memType:userId". */
    public static final Map<String, String> TPA_TOKENS = new ConcurrentHashMap<>();
    public static final Set<String> INACTIVE = ConcurrentHashMap.newKeySet();
    public static final Set<String> GLOBAL_ACCOUNTS = ConcurrentHashMap.newKeySet();
    public static final List<String> MOBILE_GAMES = new ArrayList<>(List.of("Sample mobile game"));
    public static final List<String> PC_GAMES = new ArrayList<>();
    public static final List<Map<String, Object>> TERMS = new ArrayList<>();
    /** Per guid: term id to answer (1 agreed, 2 not agreed). */
    public static final Map<String, Map<Integer, Integer>> AGREED = new ConcurrentHashMap<>();
    public static final List<String> RESET_MAILS = new java.util.concurrent.CopyOnWriteArrayList<>();
    public static final Map<String, Integer> TRUSTED_DEVICES = new ConcurrentHashMap<>();
    public static final int TRUSTED_DEVICE_LIMIT = 3;
    public static final int GUEST = 1;
    public static final int ARENA = 12;
    public static final int NXCOM = 2;

    static {
        TERMS.add(term(1, "Terms of service", 0));
        TERMS.add(term(2, "Night-time notifications", 1));
    }

    /** A user: guid, id, login type, token. */
    public static final class User {
        public final String guid;
        public final String userId;
        public final int memType;
        public volatile String token;
        public final List<Map<String, Object>> history = new java.util.concurrent.CopyOnWriteArrayList<>();

        User(String guid, String userId, int memType) {
            this.guid = guid;
            this.userId = userId;
            this.memType = memType;
        }
    }

    public static final Map<String, User> USERS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_GUID = new AtomicLong(100001);

    /** Adds a signed-in user, as a sign-in of that login type and id would. */
    public static User addUser(int memType, String userId) {
        User user = USERS.computeIfAbsent(memType + ":" + userId, k -> new User(String.valueOf(NEXT_GUID.getAndIncrement()), userId, memType));
        user.token = UUID.randomUUID().toString();
        return user;
    }

    public static Map<String, Object> term(int id, String title, int optional) {
        Map<String, Object> term = new LinkedHashMap<>();
        term.put("termID", id);
        term.put("title", title);
        term.put("optional", optional);
        term.put("type", List.of());
        return term;
    }

    @Override
    public void register(GameServerStandIn server) {
        on(server, "signIn", (call, body) -> {
            int memType = body.get("memType").getAsInt();
            String signInId = body.get("userID").getAsString();
            if (body.has("ticket") && !body.get("ticket").isJsonNull()) {
                // a console web sign-in: the ticket of the sign-in page stands for the user and credential
                signInId = PlatformAuthEndpoints.WEB_TICKETS.remove(body.get("ticket").getAsString());
                if (signInId == null) {
                    return ToyPostmanEndpoints.result(2002, "invalid web ticket", null);
                }
                body.addProperty("passwd", Base64.getEncoder().encodeToString("ticket".getBytes(StandardCharsets.UTF_8)));
            }
            String userId = signInId;
            String password = new String(Base64.getDecoder().decode(body.get("passwd").getAsString()), StandardCharsets.UTF_8);
            if (memType == ARENA || memType == NXCOM) {
                if (!password.equals((memType == ARENA ? ARENA_PASSWORDS : NEXON_PASSWORDS).get(userId))) {
                    return ToyPostmanEndpoints.result(2002, "wrong e-mail or password", null);
                }
            } else if (password.isEmpty()) {
                return ToyPostmanEndpoints.result(2002, "no credential", null);
            }
            if (INACTIVE.contains(memType + ":" + userId)) {
                return ToyPostmanEndpoints.result(1205, "inactive account", null);
            }
            User user = addUser(memType, userId.isEmpty() ? password : userId);
            user.history.add(0, Map.of("loginType", memType, "time", java.time.Instant.now().toString()));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("guid", user.guid);
            result.put("token", user.token);
            result.put("termsAgree", termsOf(user.guid, TERMS));
            result.put("loginResultType", body.has("changeAccount") && body.get("changeAccount").getAsBoolean() ? 2 : 0);
            Long memberSN = PlatformAuthEndpoints.SECURITY_TOKENS.remove(PlatformAuthEndpoints.string(body, "securityToken"));
            if (memberSN != null && memberSN.toString().equals(PlatformAuthEndpoints.string(body, "memberSN"))) {
                result.put("nkUserInfo", Map.of("NexonSN", memberSN));
            }
            return ToyPostmanEndpoints.result(0, "", result);
        });
        on(server, "sendEmailForUnprotectNUser", (call, body) -> {
            String emailId = body.get("emailId").getAsString();
            if (!ARENA_PASSWORDS.containsKey(emailId)) {
                return ToyPostmanEndpoints.result(2002, "unknown e-mail", null);
            }
            RESET_MAILS.add(emailId);
            return ToyPostmanEndpoints.result(0, "", null);
        });
        onUser(server, "signOut", (call, body, user) -> {
            user.token = null;
            return ToyPostmanEndpoints.result(0, "", null);
        });
        onUser(server, "getLoginHistory", (call, body, user) -> ToyPostmanEndpoints.result(0, "", Map.of("history", user.history)));
        onUser(server, "getJoinServiceListByNpsn", (call, body, user) ->
                ToyPostmanEndpoints.result(0, "", Map.of("mobileList", MOBILE_GAMES, "pcList", PC_GAMES)));
        onUser(server, "deleteAccount", (call, body, user) -> {
            if (GLOBAL_ACCOUNTS.contains(user.userId)) {
                return ToyPostmanEndpoints.result(21032, "global account", Map.of("csUrl", "support.example/arena"));
            }
            USERS.values().remove(user);
            return ToyPostmanEndpoints.result(0, "", null);
        });
        onUser(server, "getEncryptTokenByNexonSN", (call, body, user) -> ToyPostmanEndpoints.result(0, "",
                Map.of("encrypt", Base64.getEncoder().encodeToString(user.guid.getBytes(StandardCharsets.UTF_8)))));
        server.on("GET", "/Page/membership/withdrawal", call -> {
            String guid = new String(Base64.getDecoder().decode(call.query.get("token")), StandardCharsets.UTF_8);
            USERS.values().removeIf(user -> user.guid.equals(guid));
            return new GameServerStandIn.Answer(200, "<html>withdrawn</html>".getBytes(StandardCharsets.UTF_8));
        });
        onUser(server, "getNexonUserStatus", (call, body, user) -> ToyPostmanEndpoints.result(0, "", null));
        on(server, "getTermsList", (call, body) -> ToyPostmanEndpoints.result(0, "", Map.of("terms", TERMS)));
        onUser(server, "agreeTerms", (call, body, user) -> agree(user.guid, body));
        on(server, "agreeTermsWithTicket", (call, body) -> agree("ticket:" + body.get("ticket").getAsString(), body));
        onUser(server, "agreeTermsWithoutUpdateToyToken", (call, body, user) -> agree(user.guid, body));
        onUser(server, "encryptForIdentityVerification", (call, body, user) ->
                ToyPostmanEndpoints.result(0, "", Map.of("state", UUID.randomUUID().toString(), "webToken", "web-" + user.guid)));
        on(server, "validateNXLogin", (call, body) -> nexonAccount(body));
        on(server, "getNexonSNByNXKLogin", (call, body) -> nexonAccount(body));
        on(server, "getNexonSNByMembershipID", (call, body) -> serialNumber(member(body.get("memType").getAsInt(), body.get("memID").getAsString())));
        on(server, "getNexonSNByTPA", (call, body) -> {
            String key = TPA_TOKENS.remove(body.get("token").getAsString());
            return key == null ? ToyPostmanEndpoints.result(2002, "invalid TPA token", null)
                    : serialNumber(member(Integer.parseInt(key.substring(0, key.indexOf(':'))), key.substring(key.indexOf(':') + 1)));
        });
        on(server, "reactivateAccount", (call, body) -> {
            INACTIVE.remove(body.get("memType").getAsInt() + ":" + body.get("memberID").getAsString());
            return ToyPostmanEndpoints.result(0, "", null);
        });
        server.on("POST", "/Bolt/sdk/validateTrustedDevice.nx", call -> {
            ToyPostmanEndpoints.read(call);
            User user = userOf(call);
            if (user == null) {
                return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(5001, "auth not valid", null));
            }
            if (user.memType == GUEST) {
                return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(9302, "guest", null));
            }
            int devices = TRUSTED_DEVICES.getOrDefault(user.guid, 0);
            if (devices >= TRUSTED_DEVICE_LIMIT) {
                return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(9301, "no more devices", null));
            }
            TRUSTED_DEVICES.put(user.guid, devices + 1);
            return ToyPostmanEndpoints.answer(call, ToyPostmanEndpoints.result(0, "", null));
        });
    }

    private static User member(int memType, String userId) {
        return USERS.computeIfAbsent(memType + ":" + userId, k -> new User(String.valueOf(NEXT_GUID.getAndIncrement()), userId, memType));
    }

    private static Map<String, Object> nexonAccount(JsonObject body) {
        String userId = body.get("userID").getAsString();
        String password = new String(Base64.getDecoder().decode(body.get("passwd").getAsString()), StandardCharsets.UTF_8);
        if (!password.equals(NEXON_PASSWORDS.get(userId))) {
            return ToyPostmanEndpoints.result(2002, "wrong id or password", null);
        }
        return serialNumber(member(NXCOM, userId));
    }

    /** The account's ids and serial number (its guid); 1205 with them while the account is inactive. */
    private static Map<String, Object> serialNumber(User user) {
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("guid", user.guid);
        account.put("memberId", user.userId);
        account.put("memberType", user.memType);
        account.put("npSN", user.guid);
        account.put("memSNUuid", "sn-" + user.guid);
        account.put("nexonSN", Long.parseLong(user.guid));
        boolean inactive = INACTIVE.contains(user.memType + ":" + user.userId);
        return ToyPostmanEndpoints.result(inactive ? 1205 : 0, inactive ? "inactive account" : "", account);
    }

    private static Map<String, Object> agree(String owner, JsonObject body) {
        Map<Integer, Integer> answers = AGREED.computeIfAbsent(owner, k -> new ConcurrentHashMap<>());
        for (JsonElement element : body.getAsJsonArray("terms")) {
            JsonObject term = element.getAsJsonObject();
            answers.put(term.get("termID").getAsInt(), term.get("isAgree").getAsInt());
        }
        return ToyPostmanEndpoints.result(0, "", Map.of("npToken", UUID.randomUUID().toString()));
    }

    /** The terms, each with the user's answer (0 for none). */
    static List<Map<String, Object>> termsOf(String guid, List<Map<String, Object>> asked) {
        Map<Integer, Integer> answers = AGREED.getOrDefault(guid, Map.of());
        List<Map<String, Object>> terms = new ArrayList<>();
        for (Map<String, Object> term : asked) {
            Map<String, Object> copy = new LinkedHashMap<>(term);
            copy.put("isAgree", answers.getOrDefault((Integer) term.get("termID"), 0));
            terms.add(copy);
        }
        return terms;
    }

    /** The signed-in user the call names, or null. */
    public static User userOf(GameServerStandIn.Call call) {
        return userOf(call.header("x-toy-npsn"), call.header("x-toy-nptoken"));
    }

    /** The user of the guid and token, or null. */
    public static User userOf(String guid, String token) {
        for (User user : USERS.values()) {
            if (user.guid.equals(guid) && token != null && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    private interface BodyHandler {
        Map<String, Object> handle(GameServerStandIn.Call call, JsonObject body) throws Exception;
    }

    private interface UserHandler {
        Map<String, Object> handle(GameServerStandIn.Call call, JsonObject body, User user) throws Exception;
    }

    private static void on(GameServerStandIn server, String endPoint, BodyHandler handler) {
        server.on("POST", "/Bolt/sdk/v2/" + endPoint + ".nx", call ->
                ToyPostmanEndpoints.answer(call, handler.handle(call, ToyPostmanEndpoints.read(call))));
    }

    private static void onUser(GameServerStandIn server, String endPoint, UserHandler handler) {
        on(server, endPoint, (call, body) -> {
            User user = userOf(call);
            return user == null ? ToyPostmanEndpoints.result(5001, "auth not valid", null) : handler.handle(call, body, user);
        });
    }
}
