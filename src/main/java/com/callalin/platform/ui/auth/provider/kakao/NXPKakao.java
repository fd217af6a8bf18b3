/*
 * Wraps KakaoSdk behind NPAuthListener callbacks. The listener methods read the current user from
 * KakaoSdk.me() and answer through onResult with an NXToyErrorCode code, a message and, on
 * success, a bundle built by toBundle. The shared checks in answerUser and isTalkUser send the
 * failure answer themselves and tell the caller to stop. Invitations use the SDK's friend list,
 * remaining count and invite map, which sendInviteMessage updates. Nickname agreement is kept
 * apart, in this class's private preferences.
 */
package com.callalin.platform.ui.auth.provider.kakao;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.kakao.sdk.KakaoSdk;

import java.util.ArrayList;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;

/**
 * The Kakao provider: signs in to Kakao and reads the Kakao user, friends and settings through the Kakao
 * SDK, answering each call with an error code and a bundle (KEY_ID is the player id, KEY_MEMBER_KEY the
 * member key).
 */
public class NXPKakao {
    /**
     * The file name of this class's own SharedPreferences.
     */
    private static final String PREFERENCES = "NXPKakao";
    private final Context applicationContext;

    public NXPKakao(Context context) {
        // Only the application context is kept, so the object can outlive the context it was made
        // with.
        applicationContext = context.getApplicationContext();
    }

    public void initialize(Activity activity, NPAuthListener listener) {
        // Initializes with the package name, then always answers success; there is no failure path
        // here.
        KakaoSdk.init(activity.getPackageName());
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
    }

    public boolean isConnectionSupported() {
        return true;
    }

    public boolean isConnected() {
        // Connected means KakaoSdk currently returns a user.
        return KakaoSdk.me() != null;
    }

    public void login(Activity activity, NPAuthListener listener) {
        // Always answers success, with the bundle of the user that KakaoSdk.login() returns.
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", toBundle(KakaoSdk.login()));
    }

    public void logout(Context context, NPAuthListener listener) {
        // The logout runs whether or not a listener is given; only the answer depends on the
        // listener.
        KakaoSdk.logout();
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    public void refreshLocalPlayer(Context context, NPAuthListener listener) {
        // Same answer as getUserInfo: the current user's bundle, or KAKAO_NOT_CONNECTED.
        answerUser(listener);
    }

    public void getUserInfo(Context context, NPAuthListener listener) {
        answerUser(listener);
    }

    public String getCurrentPlayerId() {
        KakaoSdk.User user = KakaoSdk.me();
        // Null when no one is signed in; the player id is the user's id field.
        return user == null ? null : user.id;
    }

    public String getCurrentMemberKey() {
        KakaoSdk.User user = KakaoSdk.me();
        // The member key is the user's uuid, or null when no one is signed in.
        return user == null ? null : user.uuid;
    }

    public String getAccessToken() {
        return KakaoSdk.accessToken();
    }

    public void getFriends(Context context, NPAuthListener listener) {
        KakaoSdk.User user = KakaoSdk.me();
        // isTalkUser has already answered when it returns false, so this method only returns.
        if (!isTalkUser(user, listener)) {
            return;
        }
        ArrayList<Bundle> friends = new ArrayList<>();
        // Each friend gets a full toBundle. Friends are not the current user, so their bundles
        // carry no access token.
        for (KakaoSdk.User friend : KakaoSdk.FRIENDS) {
            friends.add(toBundle(friend));
        }
        Bundle data = new Bundle();
        data.putParcelableArrayList("KEY_FRIEND_LIST", friends);
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", data);
    }

    /** The message settings screen; the user leaves it with the setting it shows. */
    public void showKakaoMessageSettings(Activity activity, NPAuthListener listener) {
        KakaoSdk.User user = KakaoSdk.me();
        // Answers only for a KakaoTalk user, with the user's own bundle, which includes
        // KEY_IS_ALLOWED_MESSAGE.
        if (isTalkUser(user, listener)) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", toBundle(user));
        }
    }

    /** Sends the template to the friend the user picks (the first friend); "uuid" is the receiver. */
    public void sendInviteMessage(Activity activity, String templateId, Map<String, String> args, NPAuthListener listener) {
        KakaoSdk.User user = KakaoSdk.me();
        if (!isTalkUser(user, listener)) {
            return;
        }
        // The checks run in order: signed in and KakaoTalk, then friends exist, then the receiver
        // allows messages, then the count is above 0. The first check that fails gives the answer.
        if (KakaoSdk.FRIENDS.isEmpty()) {
            listener.onResult(NXToyErrorCode.KAKAO_SEND_INVITE_MESSAGE_CANCELED.getCode(), "no friend picked", null);
            return;
        }
        KakaoSdk.User receiver = KakaoSdk.FRIENDS.get(0);
        if (!receiver.allowedMessage) {
            listener.onResult(NXToyErrorCode.KAKAO_MESSAGE_SETTING_DISABLE.getCode(), "receiver does not allow messages", null);
            return;
        }
        // With a count of 1 this passes and the count drops to 0, so the next invite answers
        // KAKAO_EXCEED_DAILY_USAGE.
        if (KakaoSdk.remainingInviteCount <= 0) {
            listener.onResult(NXToyErrorCode.KAKAO_EXCEED_DAILY_USAGE.getCode(), "no invitations left", null);
            return;
        }
        KakaoSdk.remainingInviteCount--;
        // The map is keyed by receiver uuid, so a second invite to the same friend replaces the
        // stored template id.
        KakaoSdk.INVITES.put(receiver.uuid, templateId);
        Bundle data = new Bundle();
        data.putString("uuid", receiver.uuid);
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", data);
    }

    public void openKakaoTalkChattingTab(Activity activity, NPAuthListener listener) {
        try {
            // Success is answered once the intent starts. When no app handles the link, the answer
            // is KAKAO_NOT_KAKAOTALK_USER with the exception text, and a null message becomes
            // "null" through String.valueOf.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("kakaotalk://chats")));
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        } catch (ActivityNotFoundException e) {
            listener.onResult(NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode(), String.valueOf(e.getMessage()), null);
        }
    }

    public boolean isNicknameUsageAgreed(String npsn, String playerId) {
        // The key joins both values with an underscore, so "100" and "abc" give "100_abc". A key
        // that has never been set reads as false.
        return preferences().getBoolean(npsn + "_" + playerId, false);
    }

    public void setNicknameUsageAgreed(String npsn, String playerId) {
        // Only sets the value to true, and apply writes it in the background.
        preferences().edit().putBoolean(npsn + "_" + playerId, true).apply();
    }

    /** The guild chat service agreement screen; the user agrees. */
    public void showGuildChatAgreement(Activity activity, NPAuthListener listener) {
        KakaoSdk.User user = KakaoSdk.me();
        if (user == null) {
            listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "not signed in to Kakao", null);
            return;
        }
        // Records the current user's id in GUILD_CHAT_AGREED and answers success.
        KakaoSdk.GUILD_CHAT_AGREED.add(user.id);
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
    }

    private void answerUser(NPAuthListener listener) {
        KakaoSdk.User user = KakaoSdk.me();
        if (user == null) {
            listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "not signed in to Kakao", null);
            return;
        }
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", toBundle(user));
    }

    /**
     * Answers KAKAO_NOT_CONNECTED for a null user and KAKAO_NOT_KAKAOTALK_USER for a user without
     * KakaoTalk, and returns false in both cases. Callers must stop without answering again.
     */
    private boolean isTalkUser(KakaoSdk.User user, NPAuthListener listener) {
        if (user == null) {
            listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "not signed in to Kakao", null);
            return false;
        }
        if (!user.talkUser) {
            listener.onResult(NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode(), "no KakaoTalk", null);
            return false;
        }
        return true;
    }

    private Bundle toBundle(KakaoSdk.User user) {
        Bundle data = new Bundle();
        data.putString("KEY_ID", user.id);
        data.putString("KEY_MEMBER_KEY", user.uuid);
        data.putString("KEY_PERSON_NAME", user.nickname);
        data.putString("KEY_PROFILE_IMAGE_URL", user.profileImageUrl);
        data.putString("KEY_PICTURE_URL", user.thumbnailImageUrl);
        data.putBoolean("KEY_IS_ALLOWED_MESSAGE", user.allowedMessage);
        // This is the SDK-wide remaining count, so it is the same in every user's bundle.
        data.putInt("KEY_REMAINING_INVITE_COUNT", KakaoSdk.remainingInviteCount);
        // The == check is on identity: the token is added only when the user is the same object
        // that me() returns.
        if (user == KakaoSdk.me()) {
            data.putString("KEY_ACCESSTOKEN", KakaoSdk.accessToken());
        }
        return data;
    }

    private SharedPreferences preferences() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
