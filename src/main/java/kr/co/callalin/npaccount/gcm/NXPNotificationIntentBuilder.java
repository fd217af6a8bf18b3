/*
 * Builds the intents a notification opens and puts the message and click details into them as
 * extras. The two key constants are shared with NXPNotificationActionBuilder.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/**
 * Intents that a notification opens: the app's launcher activity with the message, or a video.
 */
class NXPNotificationIntentBuilder {
    static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
    static final String IS_REMOTE = "IS_REMOTE";

    static Intent getLaunchingIntent(Context context) {
        // This is null when the package has no launcher activity, and callers must check for that.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    static void setNotificationMessageBundleExtra(Intent intent, NXPNotificationMessage message) {
        intent.putExtra(NOTIFICATION_MESSAGE, NXJsonUtil.toJsonString(message));
    }

    /**
     * Only IS_REMOTE is written; the message is not added by this method.
     */
    static void setClickInformationBundleExtra(Intent intent, NXPNotificationMessage message, boolean isRemote) {
        intent.putExtra(IS_REMOTE, isRemote);
    }

    /**
     * The url is handed to whichever app handles ACTION_VIEW for it, in a new task.
     */
    static Intent getVideoIntent(Context context, String url, int videoUrlType) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
