/*
 * Exercises NXToyAuthManager sign-in and NXPAccountFactory deletion against GameServerStandIn. It
 * covers a web sign-in whose dialog takes a token from an intercepted redirect, a form sign-in
 * with wrong and right passwords, and deletion after a confirmation. It also covers a global
 * account sent on to a customer-center page and a guest who is refused. setUp restarts the server,
 * clears the session and registers the one email and password the tests sign in with; results
 * arrive through AtomicReference callbacks read with await.
 */
package kr.co.callalin.npaccount.auth;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static kr.co.callalin.npaccount.auth.AccountTestSupport.confirmDeletion;
import static kr.co.callalin.npaccount.auth.AccountTestSupport.navigate;
import static kr.co.callalin.npaccount.auth.AccountTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.server.AccountEndpoints;
import com.callalin.server.GameServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.beanfun.NUIBeanfunLoginWebDialog;
import kr.co.callalin.npaccount.auth.account.NXPAccountFactory;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/** Sign-in through the providers to a stored session, and account deletion, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NXToyAuthManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NXToyAuthManager authManager = NXToyAuthManager.getInstance();

    @Before
    public void setUp() {
        GameServerStandIn.start();
        NXToySessionManager.getInstance().onUpdateUser(null);
        AccountEndpoints.ARENA_PASSWORDS.put("maple@example.com", "s3cret");
        NXPApplicationConfigManager.getInstance().initialize(activity);
    }

    private NXToyResult arenaSignIn(String password) throws InterruptedException {
        return AccountTestSupport.arenaSignIn(activity, "maple@example.com", password);
    }

    @Test
    public void beanfunWebSignInStoresTheSession() throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        authManager.loginWithType(activity, NXToyLoginType.LoginTypeBeanfun.getValue(), result::set);
        NUIBeanfunLoginWebDialog dialog = shown(activity, "NUIBeanfunLoginWebDialog");
        // The dialog first loads the provider's login URL, which carries the configured client id.
        assertEquals("https://openid.beanfun.com/Login?clientId=maplem-beanfun-client-id", shadowOf(dialog.getWebView()).getLastLoadedUrl());
        // An intermediate provider page is left to load, so navigate returns false; the redirect
        // carrying access_token is taken (true), and that completes sign-in.
        assertFalse(navigate(dialog, "https://openid.beanfun.com/next"));
        assertTrue(navigate(dialog, "https://game.example/done?access_token=bf-token&expired_at=2030"));

        assertEquals(0, await(result).errorCode);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        assertEquals(NXToyLoginType.LoginTypeBeanfun.getValue(), session.getType());
        assertNotNull(AccountEndpoints.userOf(session.getUserId(), session.getNptoken()));
    }

    @Test
    public void arenaSignInRefusesAWrongPasswordThenSignsIn() throws InterruptedException {
        // A wrong password fails with error code 2002 and leaves the session not logged in.
        assertEquals(2002, arenaSignIn("wrong").errorCode);
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), NXToySessionManager.getInstance().getSession().getType());

        assertEquals(0, arenaSignIn("s3cret").errorCode);
        assertEquals("maple@example.com", NXToySessionManager.getInstance().getSession().getEmailId());
    }

    @Test
    public void arenaAccountIsDeletedAfterTheConfirmation() throws InterruptedException {
        assertEquals(0, arenaSignIn("s3cret").errorCode);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        AtomicReference<Object> deletion = new AtomicReference<>();
        NXPAccountFactory.getAccount(activity, NXPAuthenticationEnvironment.ARENA)
                .delete(activity, error -> deletion.set(error == null ? "deleted" : error));
        // confirmDeletion waits for the deletion alert and presses its positive button, and the
        // server deletes the user only after that.
        confirmDeletion(activity);

        assertEquals("deleted", await(deletion));
        assertNull(AccountEndpoints.userOf(session.getUserId(), session.getNptoken()));
    }

    @Test
    public void globalArenaAccountEndsOnTheCustomerCenterPage() throws InterruptedException {
        // Listing the email in GLOBAL_ACCOUNTS sends deletion on to the customer-center alert; the
        // finally block empties this static set for later tests.
        AccountEndpoints.GLOBAL_ACCOUNTS.add("maple@example.com");
        try {
            assertEquals(0, arenaSignIn("s3cret").errorCode);
            AtomicReference<NXPAuthError> deletion = new AtomicReference<>();
            NXPAccountFactory.getAccount(activity, NXPAuthenticationEnvironment.ARENA).delete(activity, deletion::set);
            confirmDeletion(activity);
            // After confirmation a second alert appears, and awaitAlert waits for an alert other
            // than the one that was latest when it started.
            AlertDialog csAlert = awaitAlert();
            csAlert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            NXPWebDialog csPage = shown(activity, "NXPWebDialog");
            assertEquals("https://support.example/arena", shadowOf(csPage.getWebView()).getLastLoadedUrl());
            csPage.close();
            // Closing the customer-center page ends deletion with ArenaCSPageClosed instead of
            // success.
            assertEquals(AuthErrorCode.ArenaCSPageClosed.value, await(deletion).errorCode);
        } finally {
            AccountEndpoints.GLOBAL_ACCOUNTS.clear();
        }
    }

    @Test
    public void guestCanNotDeleteAnAccount() {
        com.callalin.core.requestpostman.PostmanTestSupport.signIn(NXToyLoginType.LoginTypeGuest.getValue(), "100", "t");
        AtomicReference<NXPAuthError> deletion = new AtomicReference<>();
        NXPAccountFactory.getAccount(activity, NXPAuthenticationEnvironment.ARENA).delete(activity, deletion::set);
        // A guest is refused at once, so the error can be read with deletion.get without waiting.
        assertEquals(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, deletion.get().errorCode);
    }

    /** Waits for a new alert to show. */
    private static AlertDialog awaitAlert() throws InterruptedException {
        // Noting the latest alert at the start keeps the deletion confirmation already shown from
        // being taken as the new alert.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        AtomicReference<AlertDialog> alert = new AtomicReference<>();
        for (int i = 0; i < 500 && alert.get() == null; i++) {
            Thread.sleep(10);
            // Idling each round lets the main-thread work that shows the alert run between checks.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // Accepts only a showing dialog that differs from the one noted at the start.
            if (latest != null && latest != before && latest.isShowing()) {
                alert.set(latest);
            }
        }
        return await(alert);
    }
}
