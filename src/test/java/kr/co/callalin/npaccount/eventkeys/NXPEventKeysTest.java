/*
 * Checks that NXPEventKeys sends a named event to Firebase Analytics, to Adjust and to a local
 * nxlog database, using the key table the game server returns. setUp fills that table with three
 * events, each mapping a title to one key per provider. It also sets the Adjust app token and
 * installs an Adjust package handler that only records queued packages and pause or resume calls
 * in the static lists. Events reach the providers later, so every check polls with the local
 * await, which idles the main looper between sleeps. Each helper looks up a sent event by its
 * Firebase name, Adjust event token or nxlog type, and returns null until that event appears.
 */
package kr.co.callalin.npaccount.eventkeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.SessionParameters;
import com.adjust.sdk.network.IActivityPackageSender;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.PostmanTestSupport;
import com.callalin.server.EventKeysEndpoints;
import com.callalin.server.GameServerStandIn;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Marketing event keys: the key table fetched from the toy server, an event sent to each provider. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first event sets the providers up with the first test's application
public class NXPEventKeysTest {
    /** The Adjust packages the SDK queued for sending (Adjust's own test hook). */
    private static final List<ActivityPackage> adjustPackages = new CopyOnWriteArrayList<>();
    /** The SDK's calls to pause or resume sending, which follow the app's activities. */
    private static final List<String> adjustSending = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // INTERNET is a normal permission, granted on install on a device
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        GameServerStandIn.start();
        // Clearing before adding keeps the table at exactly these three rows, no matter which
        // tests ran before.
        EventKeysEndpoints.EVENT_KEYS.clear();
        // title is the name passed to trackingEvent. nxLogKey, fAKey and adjustKey are the names
        // the event goes out under to nxlog, Firebase and Adjust. For example, TermsAgree reaches
        // Firebase as fa_terms_agree and Adjust as event token tagree.
        EventKeysEndpoints.EVENT_KEYS.add(Map.of("title", "TermsAgree", "nxLogKey", "NX_TermsAgree",
                "fAKey", "fa_terms_agree", "adjustKey", "tagree"));
        EventKeysEndpoints.EVENT_KEYS.add(Map.of("title", "PURCHASE", "nxLogKey", "NX_Purchase",
                "fAKey", "fa_purchase", "adjustKey", "tpurch"));
        // 1stPurchase is never tracked directly. The purchase test expects its Adjust token tfirst
        // to appear only when a PURCHASE is tracked for a user with no stored purchases.
        EventKeysEndpoints.EVENT_KEYS.add(Map.of("title", "1stPurchase", "nxLogKey", "NX_FirstPurchase",
                "fAKey", "fa_first_purchase", "adjustKey", "tfirst"));
        EventKeysEndpoints.MARKETING_TOOL.put("adjustAppToken", "abcdefghijkl");
        // This turns off the Adjust SDK's attempt to read the install referrer.
        AdjustFactory.setTryInstallReferrer(false);
        // This handler takes the place of Adjust's sender. addPackage records each package instead
        // of sending it, and pauseSending and resumeSending record the sending state that the
        // session test reads back.
        AdjustFactory.setPackageHandler(new IPackageHandler() {
            @Override public void init(IActivityHandler handler, android.content.Context context, boolean startsSending, IActivityPackageSender sender) { }
            @Override public void addPackage(ActivityPackage activityPackage) { adjustPackages.add(activityPackage); }
            @Override public void sendFirstPackage() { }
            @Override public void pauseSending() { adjustSending.add("pause"); }
            @Override public void resumeSending() { adjustSending.add("resume"); }
            @Override public void updatePackages(SessionParameters sessionParameters) { }
            @Override public void flush() { }
            @Override public void teardown() { }
        });
    }

    @Test
    public void eventTrackedBeforeTheKeysArriveReachesEveryProvider() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("agree", "1");
        // The event is tracked right after setUp, without waiting for the key table. The test
        // still expects it to reach all three providers under their mapped names, with its agree
        // parameter.
        NXPEventKeys.trackingEvent("TermsAgree", parameters);

        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        await(() -> firebaseEvent(firebase, "fa_terms_agree") != null);
        assertEquals("1", firebaseEvent(firebase, "fa_terms_agree").getString("agree"));

        await(() -> adjustEvent("tagree") != null);
        // Adjust carries the event's parameters as a JSON string in callback_params, so the test
        // looks for the "agree":"1" pair inside that string.
        assertTrue(adjustEvent("tagree").getParameters().get("callback_params").contains("\"agree\":\"1\""));

        await(() -> nxLogContents("NX_TermsAgree") != null);
        assertTrue(nxLogContents("NX_TermsAgree").contains("\"agree\":\"1\""));
    }

    @Test
    public void purchaseHistoriesFromTheServerDecideTheFirstPurchase() {
        // The server holds one purchase (productId gem) for buyer. setPurchaseHistories fetches
        // it, and the stored count for buyer must become 1.
        EventKeysEndpoints.PURCHASES.put("buyer", List.of(Map.of("productId", "gem")));
        NXPEventKeys.setPurchaseHistories("buyer");
        await(() -> NXToyCommonPreferenceController.getInstance().getPurchaseHistories("buyer") == 1);

        // buyer already has a stored purchase, so PURCHASE must reach Adjust with 1.99 as revenue
        // and must not send tfirst.
        PostmanTestSupport.signIn(1, "buyer", "token-b");
        NXPEventKeys.trackingEvent("PURCHASE", new HashMap<>(Map.of("value", "1.99", "currency", "USD")));
        await(() -> adjustEvent("tpurch") != null);
        assertEquals(1.99, Double.parseDouble(adjustEvent("tpurch").getParameters().get("revenue")), 0.001);
        assertNull(adjustEvent("tfirst"));

        // newcomer has no stored purchases, so the same event must also send tfirst and raise
        // newcomer's stored count to 1. Here the value is the Integer 5 rather than a string.
        PostmanTestSupport.signIn(1, "newcomer", "token-n");
        NXPEventKeys.trackingEvent("PURCHASE", new HashMap<>(Map.of("value", 5, "currency", "USD")));
        await(() -> adjustEvent("tfirst") != null);
        assertEquals(1, NXToyCommonPreferenceController.getInstance().getPurchaseHistories("newcomer"));
    }

    @Test
    public void sessionTrackingOutlivesADestroyedActivity() {
        NXPEventKeys.trackingEvent("TermsAgree", new HashMap<>());
        await(() -> adjustEvent("tagree") != null);
        // This activity goes through its whole life and is destroyed before the game activity is
        // built. Adjust's pause and resume must then follow the new activity.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // Clearing drops earlier calls, so only the calls caused by game.pause and game.resume can
        // satisfy the waits.
        adjustSending.clear();
        game.pause();
        await(() -> adjustSending.contains("pause"));
        game.resume();
        await(() -> adjustSending.contains("resume"));
    }

    private static Bundle firebaseEvent(FirebaseAnalytics firebase, String name) {
        for (FirebaseAnalytics.Event event : firebase.events) {
            // This returns the parameters of the first logged event with this name, or null if no
            // such event has been logged yet.
            if (event.name.equals(name)) return event.params;
        }
        return null;
    }

    private static ActivityPackage adjustEvent(String token) {
        for (ActivityPackage p : adjustPackages) {
            // event_token holds the adjustKey from the table, and the first queued package that
            // matches is returned.
            if (token.equals(p.getParameters().get("event_token"))) return p;
        }
        return null;
    }

    private static String nxLogContents(String type) {
        java.io.File file = RuntimeEnvironment.getApplication().getDatabasePath("nxlog");
        // A missing database file means nothing has been logged yet.
        if (!file.exists()) return null;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT contents FROM log WHERE log_type = ?", new String[]{type})) {
            // This returns the contents of the first row with the given log type, or null when
            // there is no such row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (SQLiteException e) {
            return null; // the log table is not made yet
        }
    }

    private static void await(BooleanSupplier condition) {
        // The loop polls up to 500 times, idling the main looper and sleeping 10 ms between
        // checks. That gives a condition roughly 5 seconds plus idling time, after which the final
        // assert fails with the timeout message.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
