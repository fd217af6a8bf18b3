package kr.co.callalin.npaccount.gcm.notification;

import com.google.gson.annotations.SerializedName;

/**
 * The notification's style; the server sends its type code.
 */
public class NXPNotificationStyleInfo {
    public StyleType styleType = StyleType.Normal;

    public enum StyleType {
        @SerializedName("0") Normal,
        @SerializedName("1") Image,
        @SerializedName("2") Video,
        @SerializedName("3") GIF,
        @SerializedName("4") Banner
    }
}
