/*
 * Runs a notification button's action in the background when the system starts this job.
 * onStartJob reads the message and the button as JSON strings from the job extras and parses them.
 * It stops early if either is missing or the action is NotDefined; otherwise it logs the click and
 * then performs the action through NXPNotificationActionExecutor.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationActionInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

public class NXPNotificationJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        PersistableBundle bundle = jobParameters.getExtras();

        String notificationJson = bundle.getString("NOTIFICATION_MESSAGE");
        String buttonJson = bundle.getString("BUTTON_INFO");

        NXPNotificationMessage notificationMessage = null;
        NXPNotificationButtonInfo buttonInfo = null;
        try {
            notificationMessage = NXJsonUtil.fromObject(notificationJson, NXPNotificationMessage.class);
            buttonInfo = NXJsonUtil.fromObject(buttonJson, NXPNotificationButtonInfo.class);
        } catch (Exception e) {
            // A parse failure is only logged; the null checks below then end the job.
            ToyLog.e("Catch exception when getting parcelable extra. message is : " + e.getMessage());
        }

        if (notificationMessage == null || buttonInfo == null || buttonInfo.actionInfo == null) {
            return false;
        }

        if (buttonInfo.actionInfo.action == NXPNotificationActionInfo.Action.NotDefined) {
            return false;
        }

        NXPNotificationActionExecutor actionExecutor = new NXPNotificationActionExecutor(getApplicationContext());
        actionExecutor.sendActionClickLog(notificationMessage, buttonInfo);
        actionExecutor.handleAction(notificationMessage, buttonInfo);
        // All work is done synchronously above, so false tells the system nothing is still
        // running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the system not to reschedule a stopped job.
        return false;
    }
}
