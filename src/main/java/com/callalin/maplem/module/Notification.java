/*
 * Posts status-bar notifications on a single app channel, either plain or with a progress bar. The
 * constructor registers the channel and prepares one builder with a tap action and icons. Each
 * Send call then changes title, text, progress and priority on that same builder and posts it
 * under the caller's id. A later post with the same id therefore replaces the earlier one.
 */
package com.callalin.maplem.module;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class Notification {
    private static final String TAG = "Notification";
    private static final String CHANNEL_ID = "com.callalin.maplem.module";
    private static int newId = 0;

    /**
     * Synchronised so that ids handed to different threads are distinct; the first id is 1.
     */
    synchronized static int MakeNewId() {
        ++newId;
        return newId;
    }

    private NotificationCompat.Builder mNotifyBuilder;
    private NotificationManagerCompat notificationManager;

    /**
     * With a null context or no channel, the builder and manager stay null.
     */
    Notification(Context context) {
        if (context == null) return;
        if (!createNotificationChannel(context)) return;

        mNotifyBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis());

        setContentIntent(context, mNotifyBuilder);
        // app_icon is used only when the status icon cannot be set. The accent colour is applied
        // only together with the status icon.
        if (setSmallIcon(context, mNotifyBuilder, "mapleicon_status")) {
            setIconColor(context, mNotifyBuilder, "com.callalin.nxgcmnoti.color");
        } else {
            setSmallIcon(context, mNotifyBuilder, "mipmap/app_icon");
        }

        setLargeIcon(context, mNotifyBuilder, "mipmap/app_icon");

        notificationManager = NotificationManagerCompat.from(context);
    }

    /**
     * Clears any progress bar left on the shared builder by an earlier progress post.
     */
    public void SendNotification(int notificationID, String title, String text) {
        mNotifyBuilder.setContentTitle(title)
                .setContentText(text)
                .setProgress(0, 0, false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOnlyAlertOnce(false);
        notificationManager.notify(notificationID, mNotifyBuilder.build());
    }

    /**
     * A max of zero or less falls back to a plain notification. progress is clamped to max, then
     * both are divided by 1024 until max fits in an int. For example, max 5,368,709,120 becomes
     * 5,242,880 after one pass. Low priority and alert-once keep repeated updates from alerting
     * again.
     */
    public void SendNotification(int notificationID, String title, String text, long max, long progress) {
        if (max <= 0) {
            SendNotification(notificationID, title, text);
            return;
        }

        if (progress > max) progress = max;
        while (max > Integer.MAX_VALUE) {
            max = max / 1024;
            progress = progress / 1024;
        }
        mNotifyBuilder.setContentTitle(title)
                .setContentText(text)
                .setProgress((int) max, (int) progress, false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOnlyAlertOnce(true);
        notificationManager.notify(notificationID, mNotifyBuilder.build());
    }

    /**
     * Tapping reopens the class of the given context within this package. FLAG_IMMUTABLE is
     * required for PendingIntents on recent Android, and FLAG_UPDATE_CURRENT refreshes an existing
     * one with request code 0.
     */
    private void setContentIntent(Context context, NotificationCompat.Builder builder) {
        Intent intent = new Intent(context, context.getClass())
                .setPackage(context.getPackageName());
        int pendingFlags = PendingIntent.FLAG_IMMUTABLE;
        pendingFlags |= PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingFlags);
        builder.setContentIntent(pendingIntent);
    }

    /**
     * getIdentifier returns 0 when no resource exists. A name such as mipmap/app_icon carries its
     * own type, which overrides the drawable default.
     */
    private Boolean setSmallIcon(Context context, NotificationCompat.Builder builder, String icon) {
        try {
            int iconId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
            if (iconId == 0) {
                Log.e(TAG, "Failed to set notification small icon " + icon);
                return false;
            }
            builder.setSmallIcon(iconId);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to set notification small icon " + icon);
        }
        return false;
    }

    private void setLargeIcon(Context context, NotificationCompat.Builder builder, String icon) {
        try {
            Resources resources = context.getResources();
            builder.setLargeIcon(BitmapFactory.decodeResource(resources, resources.getIdentifier(icon, "drawable", context.getPackageName())));
        } catch (Exception e) {
            Log.e(TAG, "Failed to set notification large icon " + icon);
        }
    }

    private void setIconColor(Context context, NotificationCompat.Builder builder, String key) {
        try {
            Integer color = getApiInteger(context, key);
            if (color != null) builder.setColor(color);
        } catch (Exception e) {
            Log.e(TAG, "Failed to set notification icon color");
        }
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so null comes only when the package lookup fails
     * or there is no meta-data at all.
     */
    private Integer getApiInteger(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return null;
    }

    /**
     * Channels exist only from Android 8.0, API 26; below that nothing is registered and true is
     * returned. It returns false only when the system service is unavailable.
     */
    private Boolean createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = "MapleStoryM";
            // The user-visible description of the channel.
            String description = "MapleStoryM notification channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if(notificationManager == null) return false;
            notificationManager.createNotificationChannel(channel);
        }
        return true;
    }
}
