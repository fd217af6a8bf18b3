/*
 * Implements a guest provider whose only credential is a random UUID kept in the plugin's
 * preferences. getAccountId is the one place that reads or creates this id. signIn and login
 * create it when needed, while isConnected, getUserInfo and the calls built on getUserInfo only
 * read it. Logout leaves the id in place; only deleteGuestUserId removes it, so the next sign-in
 * after a delete gets a new id.
 */
package com.callalin.platform.ui.auth.provider.guest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.UUID;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

/**
 * Guest sign-in: the device's guest id, made at the first sign-in and kept (the same guest signs in again
 * after a sign-out) until deleteGuestUserId.
 */
public class NXPGuest extends NPAuthPlugin implements NXPSignIn {
    public static final String KEY_ID = "id";
    private static final String KEY_GUEST_USER_ID = "guestUserId";

    public NXPGuest(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "Guest";
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeGuest.getValue();
    }

    /** The device's account id; made and kept when create is set and there is none. */
    protected String getAccountId(boolean create) {
        // A null from the preferences means no id yet. The new UUID is written at once so that
        // later reads return the same id.
        String id = getPref().getString(KEY_GUEST_USER_ID, null);
        if (id == null && create) {
            id = UUID.randomUUID().toString();
            getEditor().putString(KEY_GUEST_USER_ID, id).commit();
        }
        return id;
    }

    public void deleteGuestUserId() {
        getEditor().remove(KEY_GUEST_USER_ID).commit();
    }

    @Override
    public boolean isConnected() {
        // Counts as connected whenever a stored id exists, without creating one.
        return getAccountId(false) != null;
    }

    @Override
    public void signIn(Activity activity, NXPProviderAuthenticationListener listener) {
        String id = getAccountId(true);
        // The same id serves both as the user id and, as a char array, as the secret in the
        // authentication info.
        listener.onSuccess(new NXPProviderAuthenticationInfo(getProviderCode(), id, id.toCharArray()));
    }

    @Override
    public void login(Activity activity, NPAuthListener listener) {
        // Makes sure an id exists, then answers through getUserInfo, so the answer carries the id
        // under KEY_ID.
        getAccountId(true);
        getUserInfo(activity, listener);
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        // Logout changes nothing stored; it only answers success when a listener is given.
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        String id = getAccountId(false);
        if (id == null) {
            // With no id on the device, the answer is 90203 with the text "no Guest account on
            // this device".
            listener.onResult(90203, "no " + getServiceName() + " account on this device", null);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID, id);
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
    }

    @Override
    public void getFriends(Context context, boolean nextPage, NPAuthFriendsListener listener) {
        // Friends are not offered: the answer is 90200, no next page and no data.
        listener.onResult(90200, "unsupported", false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        // The access token and connection checks both answer exactly as getUserInfo does: the id
        // under KEY_ID, or 90203.
        getUserInfo(context, listener);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        getUserInfo(context, listener);
    }
}
