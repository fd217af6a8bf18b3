/*
 * Holds the default notification channel id and creates high-importance channels, with an optional
 * sound from the app's raw resources, on Android versions that have channels.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.callalin.core.util.NXStringUtil;

/**
 * Notification channels of the push notifications.
 */
public class NPFcmUtil {
    /**
     * NXPFirebaseMessagingService does not use this id; it only groups notifications by the
     * message's group.
     */
    private static final String DEFAULT_CHANNEL_ID = "general_default";

    public static String getDefaultChannelId() {
        return DEFAULT_CHANNEL_ID;
    }

    /** Creates the channel once; a named sound is a raw resource of the app, "silent_sound" included. */
    public static void createNotificationChannel(Context context, String id, String name, String sound) {
        // Notification channels exist only from Android O (API 26); before that there is nothing
        // to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An existing channel is left untouched, so a later call with another name or sound for
        // the same id has no effect.
        if (notificationManager.getNotificationChannel(id) != null) return;
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        if (NXStringUtil.isNotEmpty(sound)) {
            channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound),
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        }
        notificationManager.createNotificationChannel(channel);
    }
}
