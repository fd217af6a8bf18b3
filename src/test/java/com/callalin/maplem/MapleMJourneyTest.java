/*
 * Follows the app's start as the game drives it under Robolectric: the launcher activity named in
 * the manifest is built and set up, then the service is entered, a guest login is made and the
 * community dialog is opened, each against GameServerStandIn. await from PostmanTestSupport blocks
 * until a callback fills its AtomicReference, so each step starts only after the previous one has
 * answered. Community data is put into CommunityEndpoints just before the dialog is requested.
 */
package com.callalin.maplem;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.ui.util.NUILocaleManager;
import com.callalin.server.CommunityEndpoints;
import com.callalin.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.result.NXPToyInitialInfoResult;
import kr.co.callalin.npaccount.community.NPCommunity;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;

/** The program as the game drives it: started from the manifest, it enters the service, signs in as a guest and shows the community. */
@RunWith(RobolectricTestRunner.class)
public class MapleMJourneyTest {
    @Test
    @SuppressWarnings("unchecked")
    public void theGameEntersSignsInAsAGuestAndShowsTheCommunity() throws Exception {
        GameServerStandIn.start();
        // Sets the session user to null before the launch, so the login below does not start from
        // an earlier user.
        NXToySessionManager.getInstance().onUpdateUser(null);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is loaded by name from the launch intent, so the test starts
        // whichever activity the manifest declares.
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();

        AtomicReference<NXPToyInitialInfoResult> entered = new AtomicReference<>();
        NXPService.getInstance().enterToy(activity, entered::set);
        await(entered);
        assertTrue(NXPService.getInstance().isLoaded());

        AtomicReference<NXToyResult> signedIn = new AtomicReference<>();
        NXToyAuthManager.getInstance().loginWithType(activity, NXToyLoginType.LoginTypeGuest.getValue(), signedIn::set);
        // An error code of 0 marks a successful login, and the valid session then carries the
        // guest login type.
        assertEquals(0, await(signedIn).errorCode);
        assertEquals(NXToyLoginType.LoginTypeGuest.getValue(), NXToySessionManager.getInstance().getValidSession().getType());

        // Clears maintenance and registers community 41 for the device's country, with a TYPE4
        // home whose three places are empty, so showCommunity has a community to open.
        CommunityEndpoints.MAINTENANCE = null;
        CommunityEndpoints.COMMUNITIES.put(41L, Map.of("communityId", 41, "communityHome", Map.of("communityHomeType", "TYPE4",
                "place1", Map.of("banners", java.util.List.of()), "place2", Map.of("banners", java.util.List.of()), "place3", Map.of("threads", java.util.List.of()))));
        CommunityEndpoints.COUNTRY_COMMUNITY.put(NUILocaleManager.getCountry().getCountryCode(), 41L);
        NPCommunity.Companion.showCommunity(activity, null, null, null);
        // Polls up to 500 times, sleeping 10 ms and idling the main looper, until a fragment is
        // added under the dialog's tag.
        for (int i = 0; i < 500 && activity.getFragmentManager().findFragmentByTag(NXPCommunityDialog.TAG) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(activity.getFragmentManager().findFragmentByTag(NXPCommunityDialog.TAG));
    }
}
