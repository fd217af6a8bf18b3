package com.vk.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.vk.sdk.api.VKError;

/**
 * Stand-in for the VK Android SDK 1.x (VK's sign-in service, not served): login asks the VK app for an
 * access token (an activity for result, VKServiceActivity's outer code); onActivityResult takes the
 * token from the answer ("access_token", "user_id", "email") or reports the cancel, and keeps it as the
 * current token.
 */
public final class VKSdk {
    public static final String ACTION_AUTHORIZE = "com.vk.sdk.action.AUTHORIZE";
    private static Application application;

    private VKSdk() {
    }

    public static void initialize(Application app) {
        application = app;
    }

    public static void login(Activity activity, String... scope) {
        Intent intent = new Intent(ACTION_AUTHORIZE).putExtra("scope", String.join(",", scope));
        activity.startActivityForResult(intent, VKServiceActivity.VKServiceType.Authorization.getOuterCode());
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != VKServiceActivity.VKServiceType.Authorization.getOuterCode()) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.onError(new VKError(VKError.VK_CANCELED));
            return true;
        }
        VKAccessToken.current = new VKAccessToken(token, data.getStringExtra("user_id"), data.getStringExtra("email"));
        callback.onResult(VKAccessToken.current);
        return true;
    }

    public static void logout() {
        VKAccessToken.current = null;
    }

    public static boolean isLoggedIn() {
        return VKAccessToken.current != null;
    }
}
