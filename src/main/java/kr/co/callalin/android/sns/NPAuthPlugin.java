/*
 * Base class for sign-in providers. Subclasses supply the service name and the asynchronous calls,
 * each answered through a listener. The base keeps the application context, a per-service
 * SharedPreferences file and a helper that gathers every page of friends. getFriendsAll calls the
 * subclass's getFriends repeatedly with one listener until paging ends.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.requestpostman.constants.NXToyLoginType;

import java.util.ArrayList;

/**
 * A sign-in provider (Beanfun, Arena, NXCom, Facebook, ...): sign-in, sign-out, the user and friends, the
 * access token. Its preferences are a file named after the service.
 */
public abstract class NPAuthPlugin {
    private static final int FRIEND_LIMIT_COUNT = 100;

    protected Context applicationContext;
    private String extraData;

    public NPAuthPlugin(Context context) {
        // Holds the application context of the given context. A null context stays null, and
        // getPref then throws a NullPointerException.
        this.applicationContext = context == null ? null : context.getApplicationContext();
    }

    public abstract String getServiceName();

    public abstract boolean isConnected();

    public int getProviderCode() {
        return NXToyLoginType.LoginTypeNotLogined.getValue();
    }

    public abstract void login(Activity activity, NPAuthListener listener);

    public abstract void logout(Context context, NPAuthListener listener);

    public abstract void getUserInfo(Context context, NPAuthListener listener);

    public abstract void getFriends(Context context, boolean nextPage, NPAuthFriendsListener listener);

    public abstract void getAccessToken(Context context, NPAuthListener listener);

    public abstract void isConnect(Context context, NPAuthListener listener);

    public SharedPreferences getPref() {
        // For service nexoncom the file is NPAuthPlugin_nexoncom.
        return applicationContext.getSharedPreferences("NPAuthPlugin_" + getServiceName(), Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor() {
        return getPref().edit();
    }

    public int getFriendLimitCount() {
        return FRIEND_LIMIT_COUNT;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }


    /** Pages through getFriends until no page follows, then answers all friends at once. */
    public void getFriendsAll(Context context, NPAuthFriendsListener listener) {
        ArrayList<NPAuthUser> all = new ArrayList<>();
        getFriends(context, false, new NPAuthFriendsListener() {
            @Override
            public void onResult(int code, String detail, boolean hasNext, ArrayList<NPAuthUser> friends) {
                if (friends != null) {
                    all.addAll(friends);
                }
                // The limit is checked after the page is added, so it can be passed: with pages of
                // 60, 60 friends asks for more, 120 stops, and 120 friends are answered.
                if (code == 0 && hasNext && all.size() < getFriendLimitCount()) {
                    getFriends(context, true, this);
                } else {
                    // A failing page also ends here, with its code and the friends gathered so
                    // far; hasNext is always false.
                    listener.onResult(code, detail, false, all);
                }
            }
        });
    }
}
