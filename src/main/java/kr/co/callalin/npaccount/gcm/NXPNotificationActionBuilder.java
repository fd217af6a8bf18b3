/*
 * Turns a notification button into an Action whose tap is a broadcast to ActionReceiver. The
 * receiver closes the notification and schedules NXPNotificationJobService with the message and
 * button as JSON. The two run in separate processes' moments, so everything travels as strings in
 * extras.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.core.app.NotificationCompat;

import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/**
 * A notification button: its tap reaches {@link ActionReceiver}, which hands the action to
 * {@link NXPNotificationJobService} through the JobScheduler.
 */
class NXPNotificationActionBuilder {
    static final String BUTTON_INFO = "BUTTON_INFO";
    static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    static NotificationCompat.Action build(Context context, NXPNotificationButtonInfo buttonInfo, NXPNotificationMessage message,
                                           int notificationId, int requestCode) {
        // The message and button are stored as JSON strings, because Intent and PersistableBundle
        // extras cannot carry these objects directly.
        Intent intent = new Intent(context, ActionReceiver.class)
                .putExtra(NXPNotificationIntentBuilder.NOTIFICATION_MESSAGE, NXJsonUtil.toJsonString(message))
                .putExtra(BUTTON_INFO, NXJsonUtil.toJsonString(buttonInfo))
                .putExtra(NOTIFICATION_ID, notificationId);
        // With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code and an
        // equal intent gets its extras replaced. That is why each button needs its own
        // requestCode.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 (API 31), a PendingIntent must state its mutability, so FLAG_IMMUTABLE
        // is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        // Icon 0 gives the button no icon; only the title shows.
        return new NotificationCompat.Action(0, buttonInfo.title, pendingIntent);
    }

    public static class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id falls back to 0, so the cancel then targets notification 0.
            NXPNotificationManager.getInstance().cancel(context, intent.getIntExtra(NOTIFICATION_ID, 0));
            PersistableBundle extras = new PersistableBundle();
            extras.putString(NXPNotificationIntentBuilder.NOTIFICATION_MESSAGE, intent.getStringExtra(NXPNotificationIntentBuilder.NOTIFICATION_MESSAGE));
            extras.putString(BUTTON_INFO, intent.getStringExtra(BUTTON_INFO));
            // The notification id doubles as the job id, so a second tap on the same notification
            // replaces a still-pending job. An override deadline of 0 lets the job run at once.
            JobInfo jobInfo = new JobInfo.Builder(intent.getIntExtra(NOTIFICATION_ID, 0),
                    new ComponentName(context, NXPNotificationJobService.class))
                    .setExtras(extras)
                    .setOverrideDeadline(0)
                    .build();
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(jobInfo);
        }
    }
}
