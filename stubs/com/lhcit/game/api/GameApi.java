/*
 * One shared instance keeps the signed-in user: login makes a user only when none is held and
 * reports it to the listener from setUserListener, which must be set before login or logout is
 * called; logout clears the user and updateUserInfo replaces it.
 */
package com.lhcit.game.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.lhcit.game.api.common.LHChannelInfo;
import com.lhcit.game.api.common.LHPayInfo;
import com.lhcit.game.api.common.LHResult;
import com.lhcit.game.api.common.LHRole;
import com.lhcit.game.api.common.LHUser;
import com.lhcit.game.api.connector.IExitCallback;
import com.lhcit.game.api.connector.IInitCallback;
import com.lhcit.game.api.connector.IUserListener;

import java.util.UUID;

/**
 * Stand-in for the lhcit TianCity game SDK's GameApi (a sign-in and payment service, not served). Sign-in
 * gives a local user (login code 2, logout code 11); payment always answers unpaid (code 18, fail); the
 * channel has no ids and offers no exit dialog of its own. Lifecycle calls are only logged.
 */
public class GameApi {
    private static final String TAG = "GameApi";
    private static final GameApi instance = new GameApi();
    private IUserListener userListener;
    private LHUser user;
    public LHRole lastRole;

    public static GameApi getInstance() {
        return instance;
    }

    public static LHChannelInfo getChannelInfo(Activity activity) {
        return new LHChannelInfo(null, null);
    }

    public void onCreate(Activity activity, IInitCallback callback, String param) {
        callback.onFinished(new LHResult(0));
    }

    public void setUserListener(Activity activity, IUserListener listener) {
        userListener = listener;
    }

    public void login(Activity activity, Object param) {
        if (user == null) user = new LHUser(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        userListener.onLogin(2, user, param);
    }

    public void logout(Activity activity, Object param) {
        user = null;
        userListener.onLogout(11, "", param);
    }

    public void submitRoleData(Activity activity, LHRole role) {
        lastRole = role;
    }

    public void updateUserInfo(Activity activity, LHUser newUser) {
        user = newUser;
    }

    public void enterUserCenter(Activity activity) {
        Log.i(TAG, "no user center");
    }

    public void onExit(Activity activity, IExitCallback callback) {
        callback.onNoExiterProvide(null);
    }

    public void onPay(Activity activity, LHPayInfo info) {
        info.payCallback.onFinished(new LHResult(18));
    }

    public void onStart(Activity activity) { Log.d(TAG, "onStart"); }
    public void onStop(Activity activity) { Log.d(TAG, "onStop"); }
    public void onPause(Activity activity) { Log.d(TAG, "onPause"); }
    public void onResume(Activity activity) { Log.d(TAG, "onResume"); }
    public void onDestroy(Activity activity) { Log.d(TAG, "onDestroy"); }
    public void onRestart(Activity activity) { Log.d(TAG, "onRestart"); }
    public void onBackPressed(Activity activity) { Log.d(TAG, "onBackPressed"); }
    public void onNewIntent(Activity activity, Intent intent) { Log.d(TAG, "onNewIntent"); }
    public void onConfigurationChanged(Activity activity, Configuration config) { Log.d(TAG, "onConfigurationChanged"); }
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] results) { Log.d(TAG, "onRequestPermissionsResult"); }
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { Log.d(TAG, "onActivityResult"); }
}
