/*
 * Tests guest sign-in and sign-out, the sign-out confirmation, PlayNow sign-out, and the Arena
 * password reset through NUIAuth against GameServerStandIn. setUp starts the server and clears the
 * user before each test. signIn calls loginWithType and waits for its result. callback() resets
 * the shared outcome and returns a callback that stores "done" on a null error or the NUIError
 * itself, so each NUIAuth call needs a fresh callback() before outcome is awaited.
 */
package com.callalin.platform.ui.auth;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.model.NUIError;
import com.callalin.server.AccountEndpoints;
import com.callalin.server.GameServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

/** Guest sign-in, sign-out and the Arena password reset through NUIAuth, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NUIAuthTest {
    private static final int GUEST = NXToyLoginType.LoginTypeGuest.getValue();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Written by the callback from callback() and read through await; it holds either the string
     * "done" or an NUIError.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    @Before
    public void setUp() {
        GameServerStandIn.start();
        NXToySessionManager.getInstance().onUpdateUser(null);
    }

    private ToyLoginResult signIn(int loginType) throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        NXToyAuthManager.getInstance().loginWithType(activity, loginType, result::set);
        return (ToyLoginResult) await(result);
    }

    private kotlin.jvm.functions.Function1<NUIError, Unit> callback() {
        // Clearing outcome before the callback is handed out keeps await from returning the
        // previous call's result.
        outcome.set(null);
        return error -> {
            outcome.set(error == null ? "done" : error);
            return Unit.INSTANCE;
        };
    }

    @Test
    public void guestSignInStoresTheSessionAndTheGuestStaysUntilDeleted() throws InterruptedException {
        ToyLoginResult first = signIn(GUEST);
        // An error code of 0 is success, and the guest session must carry the same guid the result
        // returned.
        assertEquals(0, first.errorCode);
        NXToySession session = NXToySessionManager.getInstance().getValidSession();
        assertEquals(GUEST, session.getType());
        assertEquals(first.result.guid, session.getUserId());

        // With false no confirmation is shown, so sign-out completes straight away.
        NUIAuth.signOut(activity, false, callback());
        assertEquals("done", await(outcome));
        assertNull(NXToySessionManager.getInstance().getValidSession());
        // Sign-out also ends the session at the server: the guid and token pair no longer resolves
        // to a user.
        assertNull(AccountEndpoints.userOf(first.result.guid, first.result.token));

        // The guest id survives sign-out, so signing in again gives the same guid, until
        // deleteGuestUserId makes the next guest sign-in get a new one.
        assertEquals(first.result.guid, signIn(GUEST).result.guid);
        NUIAuth.deleteGuestUserId();
        assertNotEquals(first.result.guid, signIn(GUEST).result.guid);
    }

    @Test
    public void signOutAsksFirstAndAPlayNowSessionCanNotSignOut() throws InterruptedException {
        signIn(GUEST);
        NUIAuth.signOut(activity, true, callback());
        ShadowLooper.idleMainLooper();
        // With true a confirmation dialog appears. Its negative button cancels with
        // LOGOUT_USER_CANCELED, and the session stays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(NXToyErrorCode.LOGOUT_USER_CANCELED.getCode(), ((NUIError) await(outcome)).getCode());
        assertNotNull(NXToySessionManager.getInstance().getValidSession());

        NUIAuth.signOut(activity, true, callback());
        ShadowLooper.idleMainLooper();
        // The positive button goes ahead, and the session is gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("done", await(outcome));
        assertNull(NXToySessionManager.getInstance().getValidSession());

        signIn(NXToyLoginType.LoginTypePlayNow.getValue());
        NUIAuth.signOut(activity, false, callback());
        // A PlayNow session refuses sign-out with AuthErrorCode.Unsupported and keeps its session.
        assertEquals(AuthErrorCode.Unsupported.value, ((NUIError) await(outcome)).getCode());
        assertNotNull(NXToySessionManager.getInstance().getValidSession());
    }

    @Test
    public void aPendingArenaUserGetsTheResetMailThenTheDialog() throws InterruptedException {
        // With no pending authentication info, the reset view fails at once with
        // PENDING_AUTH_NOT_FOUND.
        NXToySessionManager.getInstance().setPendingAuthenticationInfo(null);
        NUIAuth.showResetPasswordViewForNModeUser(activity, callback());
        assertEquals(NXToyErrorCode.PENDING_AUTH_NOT_FOUND.getCode(), ((NUIError) await(outcome)).getCode());

        // The Arena account exists with password "secret", so signing in with "forgot" is refused
        // with 2002. The refusal leaves pending authentication info behind, which the second reset
        // call relies on.
        AccountEndpoints.ARENA_PASSWORDS.put("fan@example.com", "secret");
        AtomicReference<NXToyResult> refused = new AtomicReference<>();
        NXToyAuthManager.getInstance().signInWithAuthInfo(activity, new NXPProviderAuthenticationInfo(
                NXToyLoginType.LoginTypeNXArena.getValue(), "fan@example.com", "forgot".toCharArray(), "fan@example.com"), refused::set);
        assertEquals(2002, await(refused).errorCode);

        NUIAuth.showResetPasswordViewForNModeUser(activity, callback());
        // Polls up to 300 times, 10 ms apart, until the reset dialog fragment is added.
        for (int i = 0; i < 300 && activity.getFragmentManager().findFragmentByTag("NXPArenaResetPasswordDialog") == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The last reset mail the server recorded must be addressed to the pending user.
        assertEquals("fan@example.com", AccountEndpoints.RESET_MAILS.get(AccountEndpoints.RESET_MAILS.size() - 1));
        View dialogView = activity.getFragmentManager().findFragmentByTag("NXPArenaResetPasswordDialog").getView();
        ((ViewGroup) dialogView).getChildAt(1).performClick();
        assertEquals("done", await(outcome));
        // The pending info is cleared again so later tests start without it.
        NXToySessionManager.getInstance().setPendingAuthenticationInfo(null);
    }
}
