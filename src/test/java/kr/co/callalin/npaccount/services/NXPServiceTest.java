/*
 * Tests the NXPService facade: enterToy, its cached maintenance answer, checkMaintenance, and the
 * flags derived from the loaded service configuration, all answered by GameServerStandIn's
 * ServiceEndpoints. setUp resets the shared endpoint state and signs a user in. The enterToy
 * helper replaces the service map before each call and blocks on the callback. Some assertions
 * read the same state through the Kotlin NXPService singleton, so what the legacy enterToy loads
 * must be visible there as well.
 */
package kr.co.callalin.npaccount.services;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.server.GameServerStandIn;
import com.callalin.server.ServiceEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXPCheckMaintenanceResult;
import kr.co.callalin.npaccount.auth.result.NXPToyInitialInfoResult;

/** The legacy service facade against the game-server stand-in: enterToy, its maintenance cache, checkMaintenance, the flags. */
@RunWith(RobolectricTestRunner.class)
public class NXPServiceTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NXPService service = NXPService.getInstance();

    @Before
    public void setUp() {
        // ServiceEndpoints keeps static state. Each test therefore resets the service map, the
        // maintenance answer and the counter of enterToy requests that reach the server.
        GameServerStandIn.start();
        ServiceEndpoints.SERVICE.clear();
        ServiceEndpoints.MAINTENANCE = null;
        ServiceEndpoints.ENTER_TOY_REQUESTS.set(0);
        signIn(4, "5151", "token-u");
    }

    /**
     * Clears SERVICE before refilling it so keys from an earlier call in the same test can't leak
     * into this one. await blocks until the callback stores its result.
     */
    private NXPToyInitialInfoResult enterToy(Map<String, Object> serviceConfig) throws InterruptedException {
        ServiceEndpoints.SERVICE.clear();
        ServiceEndpoints.SERVICE.putAll(serviceConfig);
        AtomicReference<NXPToyInitialInfoResult> result = new AtomicReference<>();
        service.enterToy(activity, result::set);
        return await(result);
    }

    @Test
    public void enterToyLoadsTheServiceAndSavesItsConfiguration() throws InterruptedException {
        // This configuration is expected to give the ARENA environment, turn on Arena 2FA and
        // allow deleting the global account. The title is saved to preferences and the country
        // reads KR.
        NXPToyInitialInfoResult result = enterToy(Map.of("title", "MapleM", "useGbNpsn", 1, "useGbArena", 1, "useArena2FA", 1));
        assertEquals(0, result.errorCode);
        assertEquals(1, result.requestTag);
        assertTrue(service.isLoaded());
        assertEquals("MapleM", NXToyCommonPreferenceController.getInstance().getServiceTitle());
        assertEquals("KR", NXToyCommonPreferenceController.getInstance().getCountry());
        assertEquals(NXPAuthenticationEnvironment.ARENA, com.callalin.core_ktx.service.NXPService.INSTANCE.getAuthenticationEnvironment());
        assertTrue(service.shouldUseArena2FA());
        assertTrue(service.canDeleteGlobalAccount());

        // signed out: the service loads, but the game is told the user is not valid
        NXToySessionManager.getInstance().onUpdateUser(null);
        // Without a user the answer is 5001, the same code checkMaintenance returns when signed
        // out.
        assertEquals(5001, enterToy(Map.of("title", "MapleM")).errorCode);
    }

    @Test
    public void aGameCenterSessionPassesTheGameCenterStepAndEnterFetchesTheGameTable() throws InterruptedException {
        // The game table is reduced to one entry so the fetched copy can be compared as a whole.
        ServiceEndpoints.GTABLE.clear();
        ServiceEndpoints.GTABLE.put("version", "7");
        // Signing in with the GameCenter login type, enterToy must still answer 0.
        signIn(com.callalin.core.requestpostman.constants.NXToyLoginType.LoginTypeGameCenter.getValue(), "5151", "token-u");
        assertEquals(0, enterToy(Map.of("title", "MapleM")).errorCode);
        // The game table arrives asynchronously after enter. The loop polls up to 500 times at 10
        // ms, idling the looper, until the Kotlin singleton holds exactly version 7.
        for (int i = 0; i < 500 && !Map.of("version", "7").equals(com.callalin.core_ktx.service.NXPService.INSTANCE.getGtable()); i++) {
            Thread.sleep(10);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals("7", com.callalin.core_ktx.service.NXPService.INSTANCE.getGtable().get("version"));
    }

    @Test
    public void maintenanceAnswerIsReplayedFromTheCache() throws InterruptedException {
        // A maintenance answer makes enterToy return 5010 and carry the detail type, start and
        // finish times in maintenanceData.
        ServiceEndpoints.MAINTENANCE = Map.of("category", 1, "detailType", 2, "startTime", 1000L, "finishTime", 2000L);
        NXPToyInitialInfoResult result = enterToy(Map.of());
        assertEquals(5010, result.errorCode);
        assertEquals(2, result.result.maintenanceData.detailType);
        assertEquals(2000L, result.result.maintenanceData.finishTime);
        // One request reached the server, and that answer is kept.
        assertEquals(1, ServiceEndpoints.ENTER_TOY_REQUESTS.get());

        // the maintenance ends on the server, but the kept answer is replayed without a request
        ServiceEndpoints.MAINTENANCE = null;
        // With MAINTENANCE now null on the server, the second call still returns 5010 with the
        // earlier start time. The counter stays at 1, so no request was sent.
        result = enterToy(Map.of());
        assertEquals(5010, result.errorCode);
        assertEquals(1000L, result.result.maintenanceData.startTime);
        assertEquals(1, ServiceEndpoints.ENTER_TOY_REQUESTS.get());

        // once it is due, the server is asked again
        NXToyCommonPreferenceController.getInstance().setCacheEnterToyResultJsonString(
                "{\"nextSendingTime\":1,\"enterToyResultJsonString\":\"{}\"}");
        // The cache is overwritten with nextSendingTime 1, which counts as due. The next enterToy
        // sends a request (counter 2), gets 0 since there is no maintenance, and the cached string
        // is emptied.
        assertEquals(0, enterToy(Map.of()).errorCode);
        assertEquals(2, ServiceEndpoints.ENTER_TOY_REQUESTS.get());
        assertTrue(com.callalin.core.util.NXStringUtil.isNullOrEmpty(NXToyCommonPreferenceController.getInstance().getCacheEnterToyResultJsonString()));
    }

    @Test
    public void exactAlarmPromptHoldsEnterToyUntilItIsClosedAndIsShownOnce() throws InterruptedException {
        // Exact alarms are reported as not allowed while useExactAlarmActivation is on, so
        // enterToy shows a prompt before it answers.
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(false);
        ServiceEndpoints.SERVICE.put("useExactAlarmActivation", 1);
        AtomicReference<NXPToyInitialInfoResult> result = new AtomicReference<>();
        service.enterToy(activity, result::set);
        android.app.Dialog prompt = null;
        // Polls up to 500 times for the prompt dialog, idling the looper each round.
        for (int i = 0; i < 500 && (prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog()) == null; i++) {
            Thread.sleep(10);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(prompt.isShowing());
        // While the prompt is open, no result has been delivered. Dismissing it releases enterToy,
        // which then answers 0.
        assertEquals(null, result.get());
        prompt.dismiss();
        assertEquals(0, await(result).errorCode);

        // After the dialog record is reset, a second enterToy with the same flag shows no dialog,
        // even though exact alarms are still disallowed. So the prompt appears only once.
        org.robolectric.shadows.ShadowDialog.reset();
        assertEquals(0, enterToy(Map.of("useExactAlarmActivation", 1)).errorCode);
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    /**
     * Same blocking pattern as the enterToy helper, for a single game server code.
     */
    private NXPCheckMaintenanceResult checkMaintenance(String gameServerCode) throws InterruptedException {
        AtomicReference<NXPCheckMaintenanceResult> result = new AtomicReference<>();
        service.checkMaintenance(gameServerCode, result::set);
        return await(result);
    }

    @Test
    public void checkMaintenanceOfAGameServer() throws InterruptedException {
        // Only gs-1 has a maintenance entry, so it answers 5010 with finishTime 9.
        ServiceEndpoints.GAME_SERVER_MAINTENANCE.put("gs-1", Map.of("category", 3, "detailType", 1, "startTime", 5L, "finishTime", 9L));
        NXPCheckMaintenanceResult result = checkMaintenance("gs-1");
        assertEquals(5010, result.errorCode);
        assertEquals(9L, result.result.maintenanceData.finishTime);
        // An unknown server answers 0, an empty code answers 91018, and once signed out even gs-1
        // answers 5001.
        assertEquals(0, checkMaintenance("gs-2").errorCode);
        assertEquals(91018, checkMaintenance("").errorCode);

        NXToySessionManager.getInstance().onUpdateUser(null);
        assertEquals(5001, checkMaintenance("gs-1").errorCode);
    }

    @Test
    public void authenticationEnvironmentAndFlagsFollowTheServiceConfiguration() throws InterruptedException {
        // useGamania decides the environment even with the Gb flags set. Account deletion is off
        // in that environment.
        enterToy(Map.of("useGamania", 1, "useGbNpsn", 1, "useGbKrpc", 1));
        assertEquals(NXPAuthenticationEnvironment.GAMANIA, service.getAuthenticationEnvironment());
        assertFalse(service.canDeleteAccount());

        // useTPA selects TPA, and useNexonOTP makes Nexon OTP available there.
        enterToy(Map.of("useTPA", 1, "useNexonOTP", 1));
        assertEquals(NXPAuthenticationEnvironment.TPA, service.getAuthenticationEnvironment());
        assertTrue(service.isAvailableNexonOTP());

        // KRPC by region lock, whatever the country
        enterToy(Map.of("useGbNpsn", 1, "useGbKrpc", 1, "useRegionLock", 1, "useNexonOTP", 1, "appAppAuthLoginIconUrl", "https://icon"));
        // Here Nexon OTP and both KRPC and general deletion are allowed, while global deletion and
        // Arena 2FA are off. The login icon URL passes through unchanged.
        assertEquals(NXPAuthenticationEnvironment.KRPC, service.getAuthenticationEnvironment());
        assertTrue(service.isAvailableNexonOTP() && service.canDeleteKRPCAccount() && service.canDeleteAccount());
        assertFalse(service.canDeleteGlobalAccount() || service.shouldUseArena2FA());
        assertEquals("https://icon", service.getAppAppAuthLoginIconUrl());
        // Without a methinksUsage entry, survey is off.
        assertFalse(service.getMethinksUsage().canSurvey());

        // useGbJppc with useGbNpsn gives TOYNPSN, where OTP is neither available nor used. A
        // nested methinksUsage map with survey 1 turns survey on.
        enterToy(Map.of("useGbNpsn", 1, "useGbJppc", 1, "methinksUsage", Map.of("survey", 1)));
        assertEquals(NXPAuthenticationEnvironment.TOYNPSN, service.getAuthenticationEnvironment());
        assertFalse(service.isAvailableNexonOTP() || service.useNexonOTP());
        assertTrue(service.getMethinksUsage().canSurvey());
    }
}
