/*
 * Checks the messaging service registered for the com.google.firebase.MESSAGING_EVENT action.
 * setUp resolves that action through the package manager, so the test covers whichever class is
 * declared for it rather than a named class. receive hands the service a data message with a
 * subject, a body, a group and a JSON list of two buttons. The tests then read the posted
 * notifications back from the NotificationManager shadow. summaries keeps only group summaries,
 * which the tests expect once a group holds two messages. The last test checks that a new token
 * reaches the push server under the signed-in user's ID.
 */
package kr.co.callalin.npaccount.gcm;

import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.callalin.server.GameServerStandIn;
import com.callalin.server.PushEndpoints;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The messaging service as FCM starts it from the manifest: messages shown in their groups, a new token registered. */
@RunWith(RobolectricTestRunner.class)
public class NXPFirebaseMessagingServiceTest {
    private Context context;
    private NotificationManager manager;
    private FirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        GameServerStandIn.start();
        context = RuntimeEnvironment.getApplication();
        manager = context.getSystemService(NotificationManager.class);
        String name = context.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0).serviceInfo.name;
        // The resolved class is checked to be a FirebaseMessagingService and built and created by
        // Robolectric, so onMessageReceived and onNewToken can be called on it directly.
        service = Robolectric.buildService(Class.forName(name).asSubclass(FirebaseMessagingService.class)).create().get();
    }

    @After
    public void tearDown() {
        // Stops the server that setUp starts before each test.
        GameServerStandIn.stop();
    }

    private void receive(String subject, String group) {
        // Only subject and group change between calls. Each button's actionInfo holds an action
        // number and a URL: action 0 with a web URL and action 1 with an app-scheme link.
        service.onMessageReceived(new RemoteMessage.Builder("maplem@fcm.googleapis.com")
                .addData("subject", subject).addData("body", "Come back").addData("group", group)
                .addData("buttonInfoList", "[{\"title\":\"Shop\",\"actionInfo\":{\"action\":0,\"url\":\"https://shop.example/\"}},"
                        + "{\"title\":\"Mail\",\"actionInfo\":{\"action\":1,\"url\":\"maplem://mail\"}}]")
                .build());
    }

    private List<Notification> summaries() {
        List<Notification> summaries = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Only notifications flagged as group summaries are kept.
            if ((notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0) summaries.add(notification);
        }
        return summaries;
    }

    @Test
    public void messageShowsWithItsButtonsAndTheGroupsSummary() {
        receive("Event", "events");
        Notification first = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Event", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Shop", first.actions[0].title.toString());
        assertEquals("Mail", first.actions[1].title.toString());
        assertEquals("events", first.getGroup());
        // A single message in a group must not post a summary yet.
        assertEquals(0, summaries().size());

        receive("Event 2", "events");
        // The three notifications are the two messages and the summary that the second message
        // brought, which carries the events group.
        assertEquals(3, shadowOf(manager).size());
        assertEquals("events", summaries().get(0).getGroup());

        // the app's group is named by the package, which every group's key holds
        receive("Mail", context.getPackageName());
        // After a message in the package-named group, there must still be exactly one summary.
        assertEquals(1, summaries().size());
    }

    @Test
    public void aSecondGroupGetsItsOwnSummary() {
        receive("Event", "events");
        receive("Event 2", "events");
        receive("Mail", "mails");
        receive("Mail 2", "mails");
        List<Notification> summaries = summaries();
        // Two messages in each of two groups must give two summaries with different group names.
        assertEquals(2, summaries.size());
        assertNotEquals(summaries.get(0).getGroup(), summaries.get(1).getGroup());
    }

    @Test
    public void subjectsWithABracketedTagAreShownAsText() {
        // Subjects that start with a bracketed tag, including one that is only a tag, must appear
        // unchanged as notification titles.
        receive("[Event] Double EXP", "events");
        receive("[Notice]", "mails");
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            titles.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        assertTrue(titles.containsAll(List.of("[Event] Double EXP", "[Notice]")));
    }

    @Test
    public void newTokenIsHeldByThePushServerForTheSignedInUser() {
        signIn(1, "5151", "token-u");
        // The test reads the server's token map right after the call, with no wait, keyed by the
        // signed-in user ID 5151.
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", PushEndpoints.pushTokens.get("5151"));
    }
}
