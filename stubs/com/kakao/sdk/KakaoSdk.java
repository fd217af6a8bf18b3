package com.kakao.sdk;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the Kakao SDK, a sign-in service that is not served: only the members NXPKakao calls.
 * Signing in answers a local user, made on the first login of this process and kept (as the SDK keeps its
 * token) until logout; there is no network and no KakaoTalk. The user's friends who use the game are the
 * ones {@link #FRIENDS} holds (filled by whoever runs it, as Kakao's friend graph would be). The guild chat
 * agreement is kept per user id, which the game-server stand-in reads as Kakao's server would.
 */
public final class KakaoSdk {
    /** A Kakao user: id (the player id), uuid (the member key), profile and message settings. */
    public static final class User {
        public final String id;
        public final String uuid;
        public String nickname;
        public String profileImageUrl;
        public String thumbnailImageUrl;
        public boolean allowedMessage = true;
        public boolean talkUser = true;

        public User(String id, String uuid, String nickname) {
            this.id = id;
            this.uuid = uuid;
            this.nickname = nickname;
            this.profileImageUrl = "https://kakao.invalid/profile/" + id + ".png";
            this.thumbnailImageUrl = "https://kakao.invalid/thumb/" + id + ".png";
        }
    }

    public static final List<User> FRIENDS = new CopyOnWriteArrayList<>();
    /** The ids of the users who agreed to the guild chat service. */
    public static final Set<String> GUILD_CHAT_AGREED = ConcurrentHashMap.newKeySet();
    /** The invitations sent: receiver uuid to template id. */
    public static final Map<String, String> INVITES = new ConcurrentHashMap<>();
    /** How many invitations a user may still send. */
    public static volatile int remainingInviteCount = 30;

    private static final AtomicLong NEXT_ID = new AtomicLong(4_000_000_001L);
    private static volatile String appKey;
    private static volatile User user;
    private static volatile String accessToken;

    private KakaoSdk() {
    }

    public static void init(String key) {
        appKey = key;
    }

    public static boolean isInitialized() {
        return appKey != null;
    }

    /** The Kakao login: the local user, made once per process. */
    public static synchronized User login() {
        if (user == null) {
            long id = NEXT_ID.getAndIncrement();
            user = new User(String.valueOf(id), UUID.randomUUID().toString(), "kakao" + id);
        }
        accessToken = UUID.randomUUID().toString();
        return user;
    }

    public static synchronized void logout() {
        accessToken = null;
    }

    /** The signed-in user, or null. */
    public static User me() {
        return accessToken == null ? null : user;
    }

    public static String accessToken() {
        return accessToken;
    }

    /** A user that Kakao knows (the local user or a friend) by id or uuid, or null. */
    public static User find(String idOrUuid) {
        User self = user;
        if (self != null && (self.id.equals(idOrUuid) || self.uuid.equals(idOrUuid))) {
            return self;
        }
        for (User friend : FRIENDS) {
            if (friend.id.equals(idOrUuid) || friend.uuid.equals(idOrUuid)) {
                return friend;
            }
        }
        return null;
    }
}
