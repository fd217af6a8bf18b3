package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * A sign-in provider of the SDK (Facebook, X, Naver, VK, Arena, ...): its login and the calls made with
 * its session, and its own preferences (one file per service) for the tokens it keeps.
 */
public abstract class NPAuthPlugin {
    private static final int FRIEND_LIMIT_COUNT = 50;

    protected Context applicationContext;
    protected String extraData;

    public NPAuthPlugin(Context context) {
        this.applicationContext = context == null ? null : context.getApplicationContext();
    }

    public abstract void login(Activity activity, NPAuthListener listener);

    public abstract void logout(Context context, NPAuthListener listener);

    public abstract void getUserInfo(Context context, NPAuthListener listener);

    /** A page of friends: the first page when isFirst, else the one after the last. */
    public abstract void getFriends(Context context, boolean isFirst, NPAuthFriendsListener listener);

    public abstract void getAccessToken(Context context, NPAuthListener listener);

    public abstract void isConnect(Context context, NPAuthListener listener);

    public abstract boolean isConnected();

    public abstract String getServiceName();

    /** The login type (NXToyLoginType value) of this provider; 0 when it has none. */
    public int getProviderCode() {
        return 0;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public int getFriendLimitCount() {
        return FRIEND_LIMIT_COUNT;
    }

    /** All friends, page after page, in one result. */
    public void getFriendsAll(final Context context, final NPAuthFriendsListener listener) {
        final ArrayList<NPAuthUser> all = new ArrayList<>();
        getFriends(context, true, new NPAuthFriendsListener() {
            @Override
            public void onResult(int errorCode, String errorText, boolean hasNext, ArrayList<NPAuthUser> friends) {
                if (errorCode != 0) {
                    listener.onResult(errorCode, errorText, false, all);
                    return;
                }
                if (friends != null) {
                    all.addAll(friends);
                }
                if (hasNext) {
                    getFriends(context, false, this);
                } else {
                    listener.onResult(0, errorText, false, all);
                }
            }
        });
    }

    public SharedPreferences getPref() {
        return applicationContext.getSharedPreferences("NPAuthPlugin_" + getServiceName(), Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor() {
        return getPref().edit();
    }
}
