/*
 * Runs the data SDK's exception store, internal stage queue and callback handler against
 * AnalyticsEndpoints on GameServerStandIn. setUp starts the server, clears the received logs,
 * initializes the analytics SDK on the application and empties the stored exceptions, so each test
 * starts with no logs and nothing kept. received filters the logs the endpoint got by their type
 * field, and tests poll it while sending happens off the test thread.
 */
package com.callalin.datasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.datasdk.core.NPALogInfo;
import com.callalin.datasdk.core.NXDCallbackManager;
import com.callalin.datasdk.exception.NXDExceptionManager;
import com.callalin.datasdk.feature.offline.NPAOfflineInfo;
import com.callalin.datasdk.internal.NXDInternalStageManager;
import com.callalin.datasdk.util.NXDErrorUtil;
import com.callalin.nexonanalyticssdk.NexonAnalytics;
import com.callalin.server.AnalyticsEndpoints;
import com.callalin.server.GameServerStandIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.stats.analytics.network.NPAResponse;

/** The data SDK's exception, internal stage and callback rules, through the running analytics SDK. */
@RunWith(RobolectricTestRunner.class)
public class DataSdkManagersTest {
    /**
     * The singleton whose stored exceptions every test reads and setUp clears.
     */
    private final NXDExceptionManager exceptions = NXDExceptionManager.INSTANCE;

    @Before
    public void setUp() {
        GameServerStandIn.start();
        AnalyticsEndpoints.receivedLogs.clear();
        NexonAnalytics.getInstance().initialize(RuntimeEnvironment.getApplication());
        exceptions.clearException();
    }

    @Test
    public void requestFailuresAreKeptUpToTheLimitAndNotWhenOffline() {
        // While offline mode is on, a failed response is not kept, and readException then returns
        // null rather than an empty list.
        NPAOfflineInfo.getInstance().setOfflineModeOn(true);
        exceptions.createErrorMessage("Send failed", new NPAResponse(500, "down"));
        assertNull(exceptions.readException());

        NPAOfflineInfo.getInstance().setOfflineModeOn(false);
        // Twelve failures are recorded; the store keeps EXCEPTION_LIMIT_COUNT of them, and the
        // first one kept is the first one made, the only one with a body.
        for (int i = 0; i < 12; i++) {
            exceptions.createErrorMessage("Send failed", new NPAResponse(500, i == 0 ? "down" : null));
        }
        List<String> kept = exceptions.readException();
        assertEquals(NXDExceptionManager.EXCEPTION_LIMIT_COUNT, kept.size());
        // An entry reads "<message>. ErrorCode: <code>, ErrorBody:<body>", and without a body the
        // ErrorBody part is left out.
        assertTrue(kept.get(0).contains("Send failed. ErrorCode: 500, ErrorBody:down"));
        assertFalse(kept.get(1).contains("ErrorBody"));
    }

    @Test
    public void keptExceptionsStayUntilTheServerTakesThem() {
        exceptions.writeUncaughtException(new IllegalStateException("boom"));

        // Remembers the address, stops the server and points SERVER_URL_OVERRIDE at it, so the
        // post cannot connect and the exception stays stored.
        String closed = GameServerStandIn.get().baseUrl();
        GameServerStandIn.stop();
        System.setProperty(NXPApplicationConfigManager.SERVER_URL_OVERRIDE, closed);
        exceptions.postExceptionLogs();
        assertEquals(1, exceptions.readException().size());

        // Once the server is running again, the next post reaches the endpoint and the store is
        // emptied, so readException returns null.
        GameServerStandIn.start();
        exceptions.postExceptionLogs();
        JsonObject sent = received("NXLog_Exception").get(0);
        // The sent log carries the exception under body.crashdumps[0], keyed by
        // EXCEPTION_MESSAGE_KEY, as its class name and message.
        JsonObject dump = sent.getAsJsonObject("body").getAsJsonArray("crashdumps").get(0).getAsJsonObject();
        assertEquals("java.lang.IllegalStateException: boom", dump.get(NXDExceptionManager.EXCEPTION_MESSAGE_KEY).getAsString());
        assertTrue(sent.has("createdate"));
        assertNull(exceptions.readException());
    }

    @Test
    public void stageLogsWaitForTheGameScreenThenReachTheServerInOrder() throws Exception {
        NXDInternalStageManager stages = NXDInternalStageManager.INSTANCE;
        // A stage enqueued while the internal stage is off is dropped: only two logs arrive later,
        // and neither is the initialize stage.
        stages.setInternalStageOn(false);
        stages.enqueueInternalStage(NXDInternalStageManager.INTERNAL_STAGE_CODE_INITIALIZE);

        stages.setInternalStageOn(true);
        // With the stage on but the game screen not entered, the open-database log is held, and
        // 200 ms later nothing has reached the endpoint.
        NPALogInfo.getInstance().setEnterGameScreen(false);
        stages.enqueueInternalStage(NXDInternalStageManager.INTERNAL_STAGE_CODE_OPEN_DATABASE);
        Thread.sleep(200);
        assertTrue(received("NXLog_InternalStage").isEmpty());

        // Entering the game screen releases the held log, and the GMS log follows it in order.
        NPALogInfo.getInstance().setEnterGameScreen(true);
        stages.enqueueGmsInternalLog(NXDInternalStageManager.INTERNAL_STAGE_CODE_GMS_ADID, 2, "timeout");

        List<JsonObject> sent = received("NXLog_InternalStage");
        // Polls up to 100 times at 50 ms, about five seconds, until both logs have arrived.
        for (int i = 0; i < 100 && sent.size() < 2; i++) {
            Thread.sleep(50);
            sent = received("NXLog_InternalStage");
        }
        assertEquals(2, sent.size());
        JsonObject held = sent.get(0).getAsJsonObject("body");
        JsonObject gms = sent.get(1).getAsJsonObject("body");
        // The held log carries stage code 1002 with the open-database comment; the GMS log carries
        // 2003, its request count 2 and the error text.
        assertEquals(1002, held.get("stage_code").getAsInt());
        assertEquals(NXDInternalStageManager.INTERNAL_STAGE_COMMENT_OPEN_DATABASE, held.get("datasdk_comment").getAsString());
        assertEquals(2003, gms.get("stage_code").getAsInt());
        assertEquals(2, gms.get("request_count").getAsInt());
        assertEquals("timeout", gms.get("error").getAsString());
    }

    @Test
    public void callbackGetsSuccessOrTheErrorCodeAndText() {
        List<NXDAnalyticsResult> results = new ArrayList<>();
        // callbackHandler hands an NXDAnalyticsResult to the listener, here results::add: success
        // has an empty error text, and an error carries its code and text.
        NXDCallbackManager.INSTANCE.callbackHandler(results::add, NXDErrorUtil.SUCCESS);
        NXDCallbackManager.INSTANCE.callbackHandler(results::add, NXDErrorUtil.NXLOG_USER_NOT_LOGIN);

        assertTrue(results.get(0).isSuccess());
        assertEquals("", results.get(0).getErrorText());
        assertFalse(results.get(1).isSuccess());
        assertEquals(NXDErrorUtil.NXLOG_USER_NOT_LOGIN.getCode(), results.get(1).getErrorCode());
        assertEquals("User is not logged in.", results.get(1).getErrorText());
    }

    private static List<JsonObject> received(String type) {
        List<JsonObject> logs = new ArrayList<>();
        for (JsonObject log : AnalyticsEndpoints.receivedLogs) {
            if (type.equals(log.get("type").getAsString())) logs.add(log);
        }
        return logs;
    }
}
