package kr.co.callalin.npaccount.gcm.notification;

import com.google.gson.annotations.SerializedName;

/**
 * What a notification button does; the server sends the action's code.
 */
public class NXPNotificationActionInfo {
    public Action action = Action.NotDefined;
    public String url;

    public enum Action {
        @SerializedName("0") WebLink,
        @SerializedName("1") DeepLink,
        @SerializedName("2") AppLink,
        @SerializedName("3") AppLaunch,
        @SerializedName("4") Upstream,
        @SerializedName("-2") Video,
        @SerializedName("-1") NotDefined
    }
}
