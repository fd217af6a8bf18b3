/*
 * Signs in with Arena on a service whose configuration turns on Arena 2FA, and checks the
 * verification web page that interrupts the sign-in. Each test registers a 2FA entry for an
 * address in PlatformAuthEndpoints, then fills and submits the Arena login form through
 * signInToArena. It waits for the NUIWebDialog and either feeds it the redirect that ends
 * verification or closes it. The sign-in result stays empty while the page is open. setUp and
 * tearDown both rewrite the service entries and call enterToy after each change.
 */
package kr.co.callalin.toy.android.ui.auth.otp;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.board.NUIWeb;
import com.callalin.platform.ui.web.NUIWebDialog;
import com.callalin.server.AccountEndpoints;
import com.callalin.server.GameServerStandIn;
import com.callalin.server.PlatformAuthEndpoints;
import com.callalin.server.ServiceEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.nxarena.ui.NXPArenaLoginDialog;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.services.NXPService;

/** Arena sign-in through Arena 2FA (the OTP or SMS verification page), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NXPArena2FAProviderTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() throws InterruptedException {
        GameServerStandIn.start();
        // Clearing first leaves useArena2FA as the only service entry.
        ServiceEndpoints.SERVICE.clear();
        ServiceEndpoints.SERVICE.put("useArena2FA", 1);
        enterToy();
    }

    /** The service of later tests has no Arena 2FA. */
    @After
    public void tearDown() throws InterruptedException {
        ServiceEndpoints.SERVICE.clear();
        enterToy();
    }

    private void enterToy() throws InterruptedException {
        signIn(4, "5151", "token-u");
        AtomicReference<NXToyResult> entered = new AtomicReference<>();
        NXPService.getInstance().enterToy(activity, entered::set);
        await(entered);
        // Clearing the user here lets each Arena sign-in start signed out; the cancelled test
        // expects the session to stay in that state.
        NXToySessionManager.getInstance().onUpdateUser(null);
    }

    private AtomicReference<NXToyResult> signInToArena(String email) {
        // The password must be registered on the server side before the form submits it.
        AccountEndpoints.ARENA_PASSWORDS.put(email, "pw-2fa");
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        NXToyAuthManager.getInstance().loginWithType(activity, NXToyLoginType.LoginTypeNXArena.getValue(), result::set);
        // Idling and running pending transactions makes the Arena login form fragment available
        // under its tag before its fields are filled.
        ShadowLooper.idleMainLooper();
        activity.getFragmentManager().executePendingTransactions();
        NXPArenaLoginDialog form = (NXPArenaLoginDialog) activity.getFragmentManager().findFragmentByTag("NXPArenaLoginDialog");
        ((NXInputEditView) form.getView().findViewById(R.id.nexon_arena_login_id_input_edit_view)).setText(email);
        ((NXInputEditView) form.getView().findViewById(R.id.nexon_arena_login_password_input_edit_view)).setText("pw-2fa");
        form.getView().findViewById(R.id.nexon_arena_login_button).performClick();
        // The returned reference stays empty until the sign-in ends, which the tests check while
        // the verification page is open.
        return result;
    }

    private NUIWebDialog verificationPage() throws InterruptedException {
        AtomicReference<NUIWebDialog> page = new AtomicReference<>();
        // Up to 500 passes of a 10 ms sleep and a looper drain, about five seconds, wait for the
        // page under NUIWeb.TAG.
        for (int i = 0; i < 500 && page.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            page.set((NUIWebDialog) activity.getFragmentManager().findFragmentByTag(NUIWeb.TAG));
        }
        return await(page);
    }

    private static void navigate(NUIWebDialog page, String url) {
        // Calling the page's WebViewClient directly with a main-frame GET redirect to the given
        // URL acts as if the page had navigated there itself.
        page.getWebViewClient().shouldOverrideUrlLoading(page.getWebView(), new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    @Test
    public void otpUserSignsInThroughTheVerificationPageAndTheDeviceIsTrustedAfter() throws InterruptedException {
        // With 11 registered for this address, the test expects the page at verify-code.
        PlatformAuthEndpoints.ARENA_2FA.put("otp@example.com", 11);
        AtomicReference<NXToyResult> result = signInToArena("otp@example.com");
        NUIWebDialog page = verificationPage();
        Uri url = Uri.parse(shadowOf(page.getWebView()).getLastLoadedUrl());
        assertTrue(url.getPath().endsWith("/account/gamescale/verify-code"));
        // The page is loaded with the address as its globalUserNo query parameter.
        assertEquals("otp@example.com", url.getQueryParameter("globalUserNo"));
        assertNull(result.get());

        // The token is registered in ARENA_PAGE_TOKENS before the redirect carries it, so the
        // server knows it when verification is checked.
        PlatformAuthEndpoints.ARENA_PAGE_TOKENS.add("mfa-ok");
        navigate(page, "gamescale://signin/arena/2fa/verify?mfaVerifyResultToken=mfa-ok");
        assertEquals(0, await(result).errorCode);
        assertEquals(NXToyLoginType.LoginTypeNXArena.getValue(), NXToySessionManager.getInstance().getSession().getType());
        // Any of the three conditions counts the page as closed, depending on how far its
        // dismissal has run.
        assertTrue(page.isRemoving() || page.getDialog() == null || !page.getDialog().isShowing());

        NXToySessionManager.getInstance().onUpdateUser(null);
        // A second sign-in with the same address is expected to succeed without any verification
        // page.
        assertEquals(0, await(signInToArena("otp@example.com")).errorCode);
        assertNull(activity.getFragmentManager().findFragmentByTag(NUIWeb.TAG));
    }

    @Test
    public void smsUserWhoClosesTheVerificationPageIsNotSignedIn() throws InterruptedException {
        // With 12 registered, the test expects the verify-sms page instead.
        PlatformAuthEndpoints.ARENA_2FA.put("sms@example.com", 12);
        AtomicReference<NXToyResult> result = signInToArena("sms@example.com");
        NUIWebDialog page = verificationPage();
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().contains("/account/gamescale/verify-sms?"));
        // Closing the page cancels the sign-in instead of completing it.
        page.close();
        assertEquals(NXToyErrorCode.USER_CANCEL.getCode(), await(result).errorCode);
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), NXToySessionManager.getInstance().getSession().getType());
    }
}
