/*
 * Checks NXPNotificationBuilder and NXPNotificationManager on messages parsed from JSON. It covers
 * each display style, the group summary that appears with a group and goes with it, channels for
 * custom sounds, and a button whose action runs through NXPNotificationJobService. setUp writes a
 * 40x20 PNG into the cache directory and uses its file URI as the big picture URL, so the image
 * style loads a local file. message builds the JSON with the style number and button list as
 * inputs. post builds, groups and posts a notification under the given ID, then returns what the
 * shadow manager holds for that ID.
 */
package kr.co.callalin.npaccount.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.PersistableBundle;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.maplem.commonpackage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/** Push notifications: each style built and posted in a group with its summary; a button's action run by the job service. */
@RunWith(RobolectricTestRunner.class)
public class NXPNotificationTest {
    private Context context;
    private NotificationManager manager;
    private String imageUrl;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        manager = context.getSystemService(NotificationManager.class);
        File image = new File(context.getCacheDir(), "push.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        imageUrl = image.toURI().toString();
    }

    private NXPNotificationMessage message(int style, String buttons) {
        // The subject is wrapped in HTML bold tags, and the title is expected to read Event
        // without them. The icon resource ID goes into the JSON as a plain number.
        return NXJsonUtil.fromObject("{\"subject\":\"<b>Event</b>\",\"body\":\"Come back\",\"iconResource\":" + R.drawable.mapleicon_status
                + ",\"styleInfo\":{\"styleType\":" + style + "},\"bigPictureImageInfo\":{\"imgUrl\":\"" + imageUrl + "\"},"
                + "\"url\":\"https://video.example/1\",\"buttonInfoList\":" + buttons + "}", NXPNotificationMessage.class);
    }

    private Notification post(int id, int style, String group) {
        NXPNotificationBuilder builder = new NXPNotificationBuilder(context);
        // build(context, message, true, id) fills the builder from the message. setGroup then sets
        // the group, and the no-argument build produces the notification that is posted.
        builder.build(context, message(style, "[]"), true, id);
        NXPNotificationManager.getInstance().notify(context, builder.setGroup(group).build(), id);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void eachStyleIsPostedAndTheGroupGetsASummary() {
        Notification normal = post(11, 0, "events");
        // Style 0 puts the body into the big text, and the title loses the subject's tags.
        assertEquals("Come back", normal.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Event", normal.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // This is the channel used when the message names no custom sound.
        assertEquals("general_default", normal.getChannelId());
        assertNotNull(normal.contentIntent);
        // One notification alone in its group gives a count of 1, with no summary yet.
        assertEquals(1, shadowOf(manager).size());

        Notification image = post(12, 1, "events");
        assertNotNull(image.extras.getParcelable(Notification.EXTRA_PICTURE));
        // two in the group: summary posted under the group's id 1
        Notification summary = shadowOf(manager).getNotification(1);
        assertNotNull(summary);
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals("events", summary.getGroup());

        Notification video = post(13, 2, "events");
        assertNotNull(video.bigContentView);
        // Style 4 in the separate group events.banner gets a contentView. The count of 5 is the
        // four messages plus the events summary.
        Notification banner = post(14, 4, "events.banner");
        assertNotNull(banner.contentView);
        assertEquals(5, shadowOf(manager).size());

        // the group's last notifications go: its summary goes too, the banner stays
        NXPNotificationManager.getInstance().cancel(context, 11);
        NXPNotificationManager.getInstance().cancel(context, 12);
        // With 13 still in the group the summary stays. Cancelling 13 removes the summary, while
        // 14 in its own group is untouched.
        assertNotNull(shadowOf(manager).getNotification(1));
        NXPNotificationManager.getInstance().cancel(context, 13);
        assertNull(shadowOf(manager).getNotification(1));
        assertNotNull(shadowOf(manager).getNotification(14));
    }

    @Test
    public void customSoundGetsItsOwnChannel() {
        NXPNotificationMessage message = message(0, "[]");
        // custom_sound_2 has a raw file, so the builder puts the notification on a channel ending
        // _general_default_two that carries a sound.
        message.sound = "custom_sound_2";
        Notification notification = new NXPNotificationBuilder(context).build(context, message, false, 21);
        assertTrue(notification.getChannelId().endsWith("_general_default_two"));
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()).getSound());
        message.sound = "custom_sound_3"; // no such raw file: default channel
        assertEquals("general_default", new NXPNotificationBuilder(context).build(context, message, false, 22).getChannelId());
    }

    @Test
    public void buttonTapRunsItsActionThroughTheJobService() throws Exception {
        // The second button has action -1, and the test expects only Shop to become a notification
        // action.
        NXPNotificationMessage message = message(0, "[{\"title\":\"Shop\",\"actionInfo\":{\"action\":0,\"url\":\"https://shop.example/\"}},"
                + "{\"title\":\"None\",\"actionInfo\":{\"action\":-1}}]");
        Notification notification = new NXPNotificationBuilder(context).build(context, message, true, 31);
        assertEquals(1, notification.actions.length);
        manager.notify(31, notification);

        // Sending the action's PendingIntent must remove notification 31 once the looper is idled,
        // and leave a pending job for NXPNotificationJobService.
        notification.actions[0].actionIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(31));

        JobInfo job = context.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(NXPNotificationJobService.class.getName(), job.getService().getClassName());
        NXPNotificationJobService service = Robolectric.setupService(NXPNotificationJobService.class);
        // JobService defines a false return from onStartJob as the work being finished, with no
        // jobFinished call to follow. The job must also have opened the shop URL with ACTION_VIEW.
        assertFalse(service.onStartJob(jobParameters(job.getExtras())));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example/", opened.getDataString());
    }

    /** JobParameters has no public constructor: the scheduler's hidden one, extras filled in. */
    private static JobParameters jobParameters(PersistableBundle extras) throws Exception {
        // This picks a declared constructor that takes a PersistableBundle. If several qualify,
        // the last one found is used.
        Constructor<?> constructor = null;
        for (Constructor<?> candidate : JobParameters.class.getDeclaredConstructors()) {
            if (java.util.Arrays.asList(candidate.getParameterTypes()).contains(PersistableBundle.class)) constructor = candidate;
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        // Other reference parameters stay null, int parameters get 0 and boolean parameters get
        // false.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == PersistableBundle.class) args[i] = extras;
            else if (types[i] == int.class) args[i] = 0;
            else if (types[i] == boolean.class) args[i] = false;
        }
        // The constructor is hidden, so it must be made accessible before newInstance.
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }
}
