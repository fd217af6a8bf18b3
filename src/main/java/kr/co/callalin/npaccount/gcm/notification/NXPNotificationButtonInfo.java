package kr.co.callalin.npaccount.gcm.notification;

/**
 * One action button of a notification.
 */
public class NXPNotificationButtonInfo {
    public String title;
    public NXPNotificationActionInfo actionInfo;
}
