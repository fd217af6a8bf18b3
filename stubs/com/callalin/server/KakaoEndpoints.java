package com.callalin.server;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kakao.sdk.KakaoSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the toy (Bolt) server's SNS link, game meta info and Kakao guild chat endpoints that
 * NXPKakaoSocialManager and NXPGames call through the Java postman (wire format: {@link ToyPostmanEndpoints}).
 * Every call is made as a signed-in user (x-toy-npsn), else 5001.
 * <p>
 * POST /Bolt/sdk/v2/ validateLinkMemIDtoNPSN.nx {"snsType", "memID"}: INVALID_NPSN when the id is linked to
 * another account; validateNPSNtoLinkMemID.nx: 0 when it is linked to this account, INVALID_NPSN when to
 * another, KAKAO_NOT_CONNECTED when to none; linkKakaoIDtoNPSN.nx {"snsType", "memID", "memberKey"}: links
 * them ({@link #LINKS}, by "snsType:memID"), in place of this account's or that id's earlier link;
 * unlinkMemIDtoNPSN.nx {"snsType", "memberKey"}; getNPSNs.nx {"snsType", "memIDs"}: {"linkWithSNS", "npSNs"}.
 * <p>
 * setMetaInfo.nx {"key", "value", "publicFlags"} and getMetaInfoListByNpsns.nx {"npsns"}: {"contents"}, the
 * accounts' meta info ({@link #META_INFO}).
 * <p>
 * The guild chats ({@link #GUILDS}, by guildTextPlayerID): createKakaoGuildChat, joinKakaoGuildChat,
 * leaveKakaoGuildChat, deleteKakaoGuildChat and kickFromKakaoGuildChat (owner only),
 * updateKakaoGuildChatProfile, sendFeedMessageToKakaoGuildChat and sendTemplateMessageToKakaoGuildChat
 * (members only). The acting playerId must be the Kakao id linked to the caller (else INVALID_NPSN) and
 * must have agreed to Kakao's guild chat service (else KAKAO_SERVER_NO_PERMISSION); other refusals are
 * {@link #GUILD_REFUSED}.
 */
public final class KakaoEndpoints implements GameServerStandIn.Endpoints {
    public static final int GUILD_REFUSED = 5100;

    /** A link of an SNS id to an account. */
    public static final class Link {
        public final long npsn;
        public final String memberKey;

        Link(long npsn, String memberKey) {
            this.npsn = npsn;
            this.memberKey = memberKey;
        }
    }

    /** A guild chat: its owner's Kakao id, and its members' profiles and messages, by member key. */
    public static final class Guild {
        public final String owner;
        public final Map<String, Object> info = new HashMap<>();
        public final Map<String, Map<String, Object>> members = new ConcurrentHashMap<>();
        public final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();

        Guild(String owner) {
            this.owner = owner;
        }
    }

    public static final Map<String, Link> LINKS = new ConcurrentHashMap<>();
    public static final Map<String, Map<String, Map<String, Object>>> META_INFO = new ConcurrentHashMap<>();
    public static final Map<String, Guild> GUILDS = new ConcurrentHashMap<>();

    @Override
    public void register(GameServerStandIn server) {
        link(server, "validateLinkMemIDtoNPSN", (npsn, body) -> {
            Link link = LINKS.get(id(body));
            return link != null && link.npsn != npsn ? refuse(NXToyErrorCode.INVALID_NPSN, "linked to another account") : ok(null);
        });
        link(server, "validateNPSNtoLinkMemID", (npsn, body) -> {
            Link link = LINKS.get(id(body));
            if (link == null) {
                return refuse(NXToyErrorCode.KAKAO_NOT_CONNECTED, "not linked");
            }
            return link.npsn != npsn ? refuse(NXToyErrorCode.INVALID_NPSN, "linked to another account") : ok(null);
        });
        link(server, "linkKakaoIDtoNPSN", (npsn, body) -> {
            String prefix = body.get("snsType").getAsInt() + ":";
            LINKS.entrySet().removeIf(e -> e.getKey().startsWith(prefix) && e.getValue().npsn == npsn);
            LINKS.put(id(body), new Link(npsn, body.get("memberKey").getAsString()));
            return ok(null);
        });
        link(server, "unlinkMemIDtoNPSN", (npsn, body) -> {
            String prefix = body.get("snsType").getAsInt() + ":";
            String memberKey = body.get("memberKey").getAsString();
            boolean removed = LINKS.entrySet().removeIf(e -> e.getKey().startsWith(prefix)
                    && e.getValue().npsn == npsn && e.getValue().memberKey.equals(memberKey));
            return removed ? ok(null) : refuse(NXToyErrorCode.KAKAO_NOT_CONNECTED, "not linked");
        });
        link(server, "getNPSNs", (npsn, body) -> {
            int snsType = body.get("snsType").getAsInt();
            Map<String, List<Long>> linkWithSNS = new LinkedHashMap<>();
            List<Long> npSNs = new ArrayList<>();
            for (JsonElement memID : body.getAsJsonArray("memIDs")) {
                Link link = memID.isJsonNull() ? null : LINKS.get(snsType + ":" + memID.getAsString());
                npSNs.add(link == null ? 0L : link.npsn);
                if (link != null) {
                    linkWithSNS.put(memID.getAsString(), List.of(link.npsn));
                }
            }
            return ok(Map.of("linkWithSNS", linkWithSNS, "npSNs", npSNs));
        });
        link(server, "setMetaInfo", (npsn, body) -> {
            Map<String, Object> info = new HashMap<>();
            info.put("key", string(body, "key"));
            info.put("value", string(body, "value"));
            info.put("publicFlags", GameServerStandIn.GSON.fromJson(body.get("publicFlags"), Map.class));
            META_INFO.computeIfAbsent(String.valueOf(npsn), k -> new ConcurrentHashMap<>()).put(string(body, "key"), info);
            return ok(null);
        });
        link(server, "getMetaInfoListByNpsns", (npsn, body) -> {
            Map<String, Object> contents = new LinkedHashMap<>();
            for (JsonElement each : body.getAsJsonArray("npsns")) {
                Map<String, Map<String, Object>> infos = META_INFO.get(each.getAsString());
                contents.put(each.getAsString(), infos == null ? List.of() : new ArrayList<>(infos.values()));
            }
            return ok(Map.of("contents", contents));
        });
        guild(server, "createKakaoGuildChat", "textPlayerId", (guild, member, body) -> {
            if (guild != null) {
                return refuse(null, "guild chat exists");
            }
            Guild created = new Guild(string(body, "playerId"));
            for (String key : new String[]{"title", "description"}) {
                created.info.put(key, string(body, key));
            }
            created.members.put(member, profile(body, "profileName", "profileImageUrl", "profileDescription"));
            created.members.get(member).put("imageLink", string(body, "profileImageLink"));
            GUILDS.put(string(body, "textPlayerId"), created);
            return ok(null);
        });
        guild(server, "joinKakaoGuildChat", "guildTextPlayerID", (guild, member, body) -> {
            if (guild == null) {
                return refuse(null, "no such guild chat");
            }
            guild.members.put(member, profile(body, "userProfileName", null, null));
            return ok(null);
        });
        guild(server, "leaveKakaoGuildChat", "guildTextPlayerID", (guild, member, body) ->
                guild == null || guild.members.remove(string(body, "memberKey")) == null ? refuse(null, "not a member") : ok(null));
        guild(server, "deleteKakaoGuildChat", "guildTextPlayerID", (guild, member, body) -> {
            if (guild == null || !guild.owner.equals(string(body, "playerId"))) {
                return refuse(null, "not the owner");
            }
            GUILDS.remove(string(body, "guildTextPlayerID"));
            return ok(null);
        });
        guild(server, "kickFromKakaoGuildChat", "guildTextPlayerID", (guild, member, body) ->
                guild == null || !guild.owner.equals(string(body, "playerId")) || guild.members.remove(string(body, "memberKey")) == null
                        ? refuse(null, "not the owner or not a member") : ok(null));
        guild(server, "updateKakaoGuildChatProfile", "guildTextPlayerID", (guild, member, body) -> {
            if (guild == null || !guild.members.containsKey(member)) {
                return refuse(null, "not a member");
            }
            guild.members.put(member, profile(body, "name", "imageUrl", "description"));
            return ok(null);
        });
        for (String endPoint : new String[]{"sendFeedMessageToKakaoGuildChat", "sendTemplateMessageToKakaoGuildChat"}) {
            guild(server, endPoint, "guildTextPlayerID", (guild, member, body) -> {
                if (guild == null || !guild.members.containsKey(member)) {
                    return refuse(null, "not a member");
                }
                Map<String, Object> message = GameServerStandIn.GSON.fromJson(body, Map.class);
                message.put("from", member);
                guild.messages.add(message);
                return ok(null);
            });
        }
    }

    private interface LinkHandler {
        Map<String, Object> handle(long npsn, JsonObject body);
    }

    private interface GuildHandler {
        Map<String, Object> handle(Guild guild, String memberKey, JsonObject body);
    }

    private static void link(GameServerStandIn server, String endPoint, LinkHandler handler) {
        server.on("POST", "/Bolt/sdk/v2/" + endPoint + ".nx", call -> {
            JsonObject body = ToyPostmanEndpoints.read(call);
            String npsn = call.header("x-toy-npsn");
            return ToyPostmanEndpoints.answer(call, npsn == null ? refuse(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID, "auth not valid")
                    : handler.handle(Long.parseLong(npsn), body));
        });
    }

    /** A guild chat call: the acting player must be the caller's linked Kakao user and have agreed. */
    private static void guild(GameServerStandIn server, String endPoint, String guildKey, GuildHandler handler) {
        link(server, endPoint, (npsn, body) -> {
            String playerId = string(body, "playerId");
            KakaoSdk.User user = playerId == null ? null : KakaoSdk.find(playerId);
            Link link = playerId == null ? null : LINKS.get(NXToyLoginType.LoginTypeKakao.getValue() + ":" + playerId);
            if (user == null || link == null || link.npsn != npsn) {
                return refuse(NXToyErrorCode.INVALID_NPSN, "the Kakao user is not linked to this account");
            }
            if (!KakaoSdk.GUILD_CHAT_AGREED.contains(playerId)) {
                return refuse(NXToyErrorCode.KAKAO_SERVER_NO_PERMISSION, "guild chat service not agreed");
            }
            return handler.handle(GUILDS.get(string(body, guildKey)), user.uuid, body);
        });
    }

    private static Map<String, Object> profile(JsonObject body, String name, String imageUrl, String description) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("name", string(body, name));
        profile.put("imageUrl", imageUrl == null ? null : string(body, imageUrl));
        profile.put("description", description == null ? null : string(body, description));
        return profile;
    }

    private static String id(JsonObject body) {
        return body.get("snsType").getAsInt() + ":" + body.get("memID").getAsString();
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Map<String, Object> ok(Object result) {
        return ToyPostmanEndpoints.result(0, "", result);
    }

    private static Map<String, Object> refuse(NXToyErrorCode code, String text) {
        return ToyPostmanEndpoints.result(code == null ? GUILD_REFUSED : code.getCode(), text, null);
    }
}
