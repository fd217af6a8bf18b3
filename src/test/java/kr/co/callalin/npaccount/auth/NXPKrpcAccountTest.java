/*
 * Tests KRPC account deletion. A confirmation alert leads to a membership withdrawal web page, and
 * closing that page makes the client decide the outcome from the server. setUp signs in a fresh
 * NXCom user and runs enterToy with the KRPC-related service flags, so the deletion flow sees
 * them. Each test opens the page through confirmAndOpenThePage, then loads it, closes it or breaks
 * the server link, and reads what the deletion callback reported.
 */
package kr.co.callalin.npaccount.auth;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static kr.co.callalin.npaccount.auth.AccountTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.server.AccountEndpoints;
import com.callalin.server.GameServerStandIn;
import com.callalin.server.ServiceEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.account.NXPAccountFactory;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/** KRPC account deletion: confirmation, the membership withdrawal page, and the user status that decides. */
@RunWith(RobolectricTestRunner.class)
public class NXPKrpcAccountTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private AccountEndpoints.User user;

    @Before
    public void setUp() throws InterruptedException {
        GameServerStandIn.start();
        // The System.nanoTime suffix gives every test its own user, so server-side state from
        // earlier tests cannot collide.
        user = AccountEndpoints.addUser(NXToyLoginType.LoginTypeNXCom.getValue(), "nx-" + System.nanoTime());
        signIn(NXToyLoginType.LoginTypeNXCom.getValue(), user.guid, user.token);
        ServiceEndpoints.SERVICE.clear();
        ServiceEndpoints.SERVICE.putAll(Map.of("useGbNpsn", 1, "useGbKrpc", 1, "useRegionLock", 1));
        AtomicReference<Object> entered = new AtomicReference<>();
        NXPService.getInstance().enterToy(activity, entered::set);
        await(entered);
    }

    private NXPWebDialog confirmAndOpenThePage(AtomicReference<Object> deletion) throws InterruptedException {
        NXPAccountFactory.getAccount(activity, NXPAuthenticationEnvironment.KRPC)
                .delete(activity, error -> deletion.set(error == null ? "deleted" : error));
        TextView header = AccountTestSupport.confirmDeletion(activity).findViewById(com.callalin.platform.ui.R.id.alert_text_header);
        assertEquals("Delete your account of MapleM?", header.getText().toString());
        NXPWebDialog page = null;
        // Polls every 10 ms for up to about five seconds; the helper returns null if the page
        // never shows.
        for (int i = 0; i < 500 && page == null; i++) {
            Thread.sleep(10);
            page = shown(activity, "NXPWebDialog");
        }
        return page;
    }

    @Test
    public void withdrawalOnThePageDeletesTheAccount() throws Exception {
        AtomicReference<Object> deletion = new AtomicReference<>();
        NXPWebDialog page = confirmAndOpenThePage(deletion);
        // Fetching the page's last loaded URL sends the withdrawal request to the server, as
        // completing the page would; reading every byte waits for the response.
        try (InputStream in = new URL(shadowOf(page.getWebView()).getLastLoadedUrl()).openStream()) {
            in.readAllBytes();
        }
        // Closing the page makes the client check the user on the server, which now finds the
        // account gone, so "deleted" is reported.
        page.close();
        assertEquals("deleted", await(deletion));
        assertNull(AccountEndpoints.userOf(user.guid, user.token));
    }

    @Test
    public void closingThePageWithoutWithdrawalFails() throws InterruptedException {
        AtomicReference<Object> deletion = new AtomicReference<>();
        // Closing without loading the withdrawal URL leaves the user in place, so deletion fails
        // with UnregisterNexonAccountFailed.
        confirmAndOpenThePage(deletion).close();
        assertEquals(AuthErrorCode.UnregisterNexonAccountFailed.value, ((NXPAuthError) await(deletion)).errorCode);
    }

    @Test
    public void aStatusLookupThatGetsNoAnswerIsNoDeletion() throws InterruptedException {
        AtomicReference<Object> deletion = new AtomicReference<>();
        NXPWebDialog page = confirmAndOpenThePage(deletion);
        // Points the server URL at port 1 on localhost before closing, so the status lookup gets
        // no answer and fails with NETWORK_UNAVAILABLE.
        System.setProperty(NXPApplicationConfigManager.SERVER_URL_OVERRIDE, "http://127.0.0.1:1");
        try {
            page.close();
            assertEquals(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(), ((NXPAuthError) await(deletion)).errorCode);
        } finally {
            // Runs even when the assertion fails, starting the server again for later tests.
            GameServerStandIn.start();
        }
    }

    @Test
    public void cancellingTheNotSupportedAlertStillReports() throws InterruptedException {
        ServiceEndpoints.SERVICE.put("useGbNpsn", 0);
        // Emptying the cached enterToy result means the flags with useGbNpsn 0 come from this
        // fresh enterToy.
        NXToyCommonPreferenceController.getInstance().setCacheEnterToyResultJsonString("");
        AtomicReference<Object> entered = new AtomicReference<>();
        NXPService.getInstance().enterToy(activity, entered::set);
        await(entered);
        AtomicReference<Object> deletion = new AtomicReference<>();
        NXPAccountFactory.getAccount(activity, NXPAuthenticationEnvironment.TPA).delete(activity, deletion::set);
        // Cancelling the alert, rather than pressing one of its buttons, must still end the
        // deletion with an error.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Idling runs the cancel handling, so deletion.get can be read directly without await.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AuthErrorCode.NexonAccountWithdrawalNotSupported.value, ((NXPAuthError) deletion.get()).errorCode);
    }
}
