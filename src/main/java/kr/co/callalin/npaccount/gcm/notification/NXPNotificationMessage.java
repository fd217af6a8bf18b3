/*
 * Gson model of one notification; the style and big-picture holders start filled, so a message
 * whose JSON leaves them out still has a Normal style and an image holder.
 */
package kr.co.callalin.npaccount.gcm.notification;

import java.util.List;

/**
 * A push or local notification as the server sends it (Gson model).
 */
public class NXPNotificationMessage {
    public String body;
    public String subject;
    public String bigContentTitle;
    public String bigContentText;
    public int iconResource;
    public String iconUrl;
    public int color;
    /**
     * A payload without styleInfo keeps this default, whose styleType is Normal.
     */
    public NXPNotificationStyleInfo styleInfo = new NXPNotificationStyleInfo();
    public BigPictureImageInfo bigPictureImageInfo = new BigPictureImageInfo();
    public String url;
    public int videoUrlType;
    public List<NXPNotificationButtonInfo> buttonInfoList;
    public String sound;

    public static class BigPictureImageInfo {
        public String imgUrl;
    }
}
