/*
 * Runs a notification button's action by building one Intent and starting it from the given
 * context. If no intent can be built, it logs an error and starts nothing.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/**
 * Runs a notification button's action: opens its link, the app, or the message's video.
 */
class NXPNotificationActionExecutor {
    private final Context context;

    NXPNotificationActionExecutor(Context context) {
        this.context = context;
    }

    void sendActionClickLog(NXPNotificationMessage message, NXPNotificationButtonInfo buttonInfo) {
        // The button is expected to have actionInfo, since its action is read directly here.
        ToyLog.d("notification action clicked: " + buttonInfo.actionInfo.action + " " + message.subject);
    }

    void handleAction(NXPNotificationMessage message, NXPNotificationButtonInfo buttonInfo) {
        Intent intent;
        switch (buttonInfo.actionInfo.action) {
            // For this action, the launcher intent carries the whole message as JSON, so the
            // opened app can read it.
            case AppLaunch:
                intent = NXPNotificationIntentBuilder.getLaunchingIntent(context);
                if (intent != null) NXPNotificationIntentBuilder.setNotificationMessageBundleExtra(intent, message);
                break;
            case Video:
                // A video needs the message's own url, not the button's. An empty url leaves
                // nothing to open.
                intent = NXStringUtil.isNotEmpty(message.url)
                        ? NXPNotificationIntentBuilder.getVideoIntent(context, message.url, message.videoUrlType) : null;
                break;
            // WebLink, DeepLink, AppLink, Upstream and NotDefined all open the button's url with
            // ACTION_VIEW.
            default:
                String url = buttonInfo.actionInfo.url;
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is
                // not an Activity, such as a service.
                intent = NXStringUtil.isNotEmpty(url)
                        ? new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : null;
                break;
        }
        if (intent == null) {
            ToyLog.e("notification action has nothing to open: " + buttonInfo.actionInfo.action);
            return;
        }
        context.startActivity(intent);
    }
}
