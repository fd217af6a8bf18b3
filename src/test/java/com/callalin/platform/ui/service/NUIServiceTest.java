/*
 * Tests NUIService against GameServerStandIn, with each test signed in and no maintenance set.
 * enterToy replaces the whole served service configuration before it calls the service and waits
 * for the result, so flags from one call do not carry into the next. checkMaintenance is tested
 * with a maintenance entry for one game server.
 */
package com.callalin.platform.ui.service;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

import kr.co.callalin.npaccount.auth.result.internal.CheckMaintenanceResult;
import kr.co.callalin.npaccount.auth.result.internal.EnterToyResult;

/** The platform UI's service facade against the game-server stand-in: enterToy, the Arena 2FA rule, checkMaintenance. */
@RunWith(RobolectricTestRunner.class)
public class NUIServiceTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NUIService service = NUIService.getInstance();

    @Before
    public void setUp() {
        GameServerStandIn.start();
        // Resets the general maintenance entry so that only what each test sets is served.
        ServiceEndpoints.MAINTENANCE = null;
        signIn(4, "5151", "token-u");
    }

    private EnterToyResult enterToy(Map<String, Object> serviceConfig) throws InterruptedException {
        ServiceEndpoints.SERVICE.clear();
        ServiceEndpoints.SERVICE.putAll(serviceConfig);
        AtomicReference<EnterToyResult> result = new AtomicReference<>();
        service.enterToy(activity, result::set);
        return await(result);
    }

    @Test
    public void enterToyLoadsTheServiceAndItsArena2FARule() throws InterruptedException {
        // With useGbNpsn, useGbArena and useArena2FA all set, the authentication environment must
        // come out as ARENA and Arena 2FA must be available.
        assertEquals(0, enterToy(Map.of("useGbNpsn", 1, "useGbArena", 1, "useArena2FA", 1)).errorCode);
        assertTrue(service.isLoaded());
        assertEquals(NXPAuthenticationEnvironment.ARENA, com.callalin.core_ktx.service.NXPService.INSTANCE.getAuthenticationEnvironment());
        assertTrue(service.isAvailableArena2FA());

        // the flag alone, outside Arena, does not make 2FA available
        enterToy(Map.of("useTPA", 1, "useArena2FA", 1));
        assertTrue(service.useArena2FA());
        assertFalse(service.isAvailableArena2FA());
    }

    @Test
    public void checkMaintenanceOfAGameServer() throws InterruptedException {
        // Sets maintenance for gs-9 with start 5 and finish 9. The result must carry 5010 and pass
        // the finish time 9 through unchanged.
        ServiceEndpoints.GAME_SERVER_MAINTENANCE.put("gs-9", Map.of("category", 3, "detailType", 1, "startTime", 5L, "finishTime", 9L));
        AtomicReference<CheckMaintenanceResult> result = new AtomicReference<>();
        service.checkMaintenance(activity, "gs-9", result::set);
        assertEquals(5010, await(result).errorCode);
        assertEquals(9L, result.get().result.maintenanceInfo.finishTime);
    }
}
