/*
 * Checks the analytics log path in Robolectric. A log posted through NXLog is polled for in the
 * local database. A send worker, run on the test thread, pushes stored rows to GameServerStandIn,
 * and the summary worker reports counts per log type. setUp restarts the server, clears its
 * received-log list and initializes NexonAnalytics before each test. The helpers read the database
 * rows and the server's received list. Tests change the shared SERVER_URL_OVERRIDE property and
 * the static touch-collection flag, so they rely on the state each one leaves behind.
 */
package com.callalin.nexonanalyticssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.Window;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.server.AnalyticsEndpoints;
import com.callalin.server.GameServerStandIn;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.npaccount.stats.analytics.storage.NPALogModel;

/** A log through the account SDK's NXLog: stored in the "nxlog" database, sent to the log server, counted. */
@RunWith(RobolectricTestRunner.class)
public class NexonAnalyticsTest {

    @Before
    public void setUp() {
        GameServerStandIn.start();
        // Clearing the shared received list keeps logs from earlier tests from satisfying
        // received() lookups in this one.
        AnalyticsEndpoints.receivedLogs.clear();
        NexonAnalytics.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void logIsStoredThenSentToTheLogServer() throws Exception {
        // The JSON string becomes the log body; the test expects to find "agree":"1" under "body"
        // in the payload the server gets.
        NXLog.getInstance().sendNXLog("TermsAgree", "{\"agree\":\"1\"}");

        NPALogModel stored = awaitStored("TermsAgree");
        // A log sent through NXLog is expected to be stored with its NXLog-type flag set to 1 and
        // a positive log time.
        assertEquals(1, stored.getIsNxLogType());
        assertTrue(stored.getLogTime() > 0);

        // Calling run() directly makes the send finish before the assertions below, so no waiting
        // is needed.
        new NxLogSendWorker().run();

        JsonObject sent = received("TermsAgree");
        assertNotNull(sent);
        assertEquals("1", sent.getAsJsonObject("body").get("agree").getAsString());
        // The sent payload is split into a "header" object, which must carry a logkey, and the
        // "body" object checked above.
        assertTrue(sent.getAsJsonObject("header").has("logkey"));
        // A delivered row is removed from the store, so a later send will not repeat it.
        assertNull(stored("TermsAgree"));
    }

    @Test
    public void failedSendIsKeptAndResent() throws Exception {
        // A null body is accepted, and the row is still stored.
        NXLog.getInstance().sendNXLog("GameStart", null);
        awaitStored("GameStart");

        // The address is captured before the server stops, so the override points at a port where
        // nothing listens and the send fails.
        String closed = GameServerStandIn.get().baseUrl();
        GameServerStandIn.stop();
        // The property is not cleared in this test, so the second run below also sends to the
        // captured address.
        System.setProperty(NXPApplicationConfigManager.SERVER_URL_OVERRIDE, closed);
        new NxLogSendWorker().run();
        // A failed send leaves the row in the store for the next run.
        assertNotNull(stored("GameStart"));

        // With the server running again, the second run delivers the kept row and then deletes it.
        GameServerStandIn.start();
        new NxLogSendWorker().run();
        assertNotNull(received("GameStart"));
        assertNull(stored("GameStart"));
    }

    @Test
    public void sendAnsweredWithNoContentIsKept() throws Exception {
        NXLog.getInstance().sendNXLog("GameStart", null);
        awaitStored("GameStart");

        // Port 0 lets the system pick a free local port; the server answers every path with status
        // 204, and length -1 means no response body.
        HttpServer noContent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noContent.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        noContent.start();
        try {
            System.setProperty(NXPApplicationConfigManager.SERVER_URL_OVERRIDE, "http://127.0.0.1:" + noContent.getAddress().getPort());
            new NxLogSendWorker().run();
            // A 204 with no body does not count as a delivery, so the row stays stored.
            assertNotNull(stored("GameStart"));
        } finally {
            // The finally block brings the game server back and stops the local server even if the
            // assertion fails, so later tests have a working endpoint.
            GameServerStandIn.start();
            noContent.stop(0);
        }
    }

    @Test
    public void summaryCountsRequestedAndSentLogsByType() throws Exception {
        // Creating a summary drains the counts, as the null at the end of this test shows. This
        // first call discards whatever earlier tests recorded, so the counts below hold only these
        // two Purchase logs.
        new NxLogSummaryWorker().createSummaryLogBody();
        NXLog.getInstance().sendNXLog("Purchase", "{\"value\":1}");
        NXLog.getInstance().sendNXLog("Purchase", "{\"value\":2}");
        // Both Purchase rows must be stored before the send, or the sent count could be lower than
        // 2.
        awaitStored("Purchase", 2);
        new NxLogSendWorker().run();

        // KEY_COUNT holds a list of per-type rows; the loop keeps the Purchase row, and the last
        // match wins if there are several.
        Map<String, Object> summary = new NxLogSummaryWorker().createSummaryLogBody();
        Map<String, Object> purchase = null;
        for (Map<String, Object> row : (List<Map<String, Object>>) summary.get(NxLogSummaryInfos.KEY_COUNT)) {
            if ("Purchase".equals(row.get(NxLogSummaryInfos.KEY_TYPENAME))) purchase = row;
        }
        assertNotNull(purchase);
        // The counts are Long values: 2 requested and 2 sent, matching the two logs above.
        assertEquals(2L, purchase.get(NxLogSummaryInfos.KEY_REQUESTED_MESSAGES));
        assertEquals(2L, purchase.get(NxLogSummaryInfos.KEY_SENT_MESSAGES));
        assertNotNull(summary.get(NxLogSummaryInfos.KEY_BEGIN_DATETIME));
        // The reported log server address is expected to end in the /NXLog path.
        assertTrue(String.valueOf(summary.get(NxLogSummaryInfos.KEY_LOG_SERVER_ADDRESS)).endsWith("/NXLog"));
        // Nothing has been logged since the previous summary, so a new summary is null.
        assertNull(new NxLogSummaryWorker().createSummaryLogBody());
    }

    @Test
    public void touchesAreRecordedOnceInitializedAndLoggedOnPause() throws Exception {
        // Touch collection is a static switch; the test turns it back off at its end so other
        // tests do not record touches.
        NxDisplayEventInfo.touchEventCollectionOn = true;
        // The callbacks are registered before the activity is built, so they see the activity from
        // its creation.
        NxUserEventWorker.registerApplicationActivityCallback(RuntimeEnvironment.getApplication());
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        Window.Callback window = activity.get().getWindow().getCallback();

        // Only the touch made after the state becomes 2 is expected in the log: the touch at (1,1)
        // under state 1 is dropped, and the one at (5,6) is kept.
        NxStateManager.getInstance().setCurrentState(1);
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        NxStateManager.getInstance().setCurrentState(2);
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_DOWN, 5, 6, 0));
        // Pausing the activity writes the collected touches as an NXLog_InputEventSequenceM row.
        activity.pause();

        NPALogModel stored = awaitStored("NXLog_InputEventSequenceM");
        // The stored contents are JSON whose "body" holds an "events" list; Gson reads its numbers
        // as Double, hence 5.0 for x.
        List<?> events = (List<?>) ((Map<?, ?>) ((Map<?, ?>) NxUtils.GSON.fromJson(stored.getContents(), Map.class)).get("body")).get("events");
        assertEquals(1, events.size());
        assertEquals(5.0, ((Map<?, ?>) events.get(0)).get("x"));
        NxDisplayEventInfo.touchEventCollectionOn = false;
    }

    private static NPALogModel awaitStored(String type) throws Exception {
        return awaitStored(type, 1);
    }

    /**
     * Polls up to 100 times, 50 ms apart, so about 5 seconds in all, reading at most 1000 rows
     * each time. It returns the first matching row once at least count rows of the type exist, and
     * treats a null list as empty.
     */
    private static NPALogModel awaitStored(String type, int count) throws Exception {
        for (int i = 0; i < 100; i++) {
            List<NPALogModel> logs = NxDatabase.getInstance(NxContextManager.getInstance().getContext()).getLogs(1000);
            int found = 0;
            NPALogModel first = null;
            for (NPALogModel log : logs == null ? List.<NPALogModel>of() : logs) {
                if (type.equals(log.getLogType())) {
                    found++;
                    if (first == null) first = log;
                }
            }
            if (found >= count) return first;
            Thread.sleep(50);
        }
        // Reaching here means the rows never appeared, and the test fails with the type named.
        throw new AssertionError(type + " not stored");
    }

    /**
     * Unlike awaitStored, reads once without waiting and returns null when no row of the type is
     * stored; tests use it to show a row was kept or removed.
     */
    private static NPALogModel stored(String type) throws Exception {
        List<NPALogModel> logs = NxDatabase.getInstance(NxContextManager.getInstance().getContext()).getLogs(1000);
        for (NPALogModel log : logs == null ? List.<NPALogModel>of() : logs) {
            if (type.equals(log.getLogType())) return log;
        }
        return null;
    }

    /**
     * Returns the first payload the server received whose "type" field matches, or null.
     */
    private static JsonObject received(String type) {
        for (JsonObject log : AnalyticsEndpoints.receivedLogs) {
            if (type.equals(log.get("type").getAsString())) return log;
        }
        return null;
    }
}
