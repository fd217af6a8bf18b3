package com.callalin.platform.ui.security.otp;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPKrpcProviderAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.service.NUIService;
import com.callalin.platform.ui.web.NUIWebDialog;
import com.callalin.server.GameServerStandIn;
import com.callalin.server.PlatformAuthEndpoints;
import com.callalin.server.ServiceEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.internal.EnterToyResult;

/** Nexon OTP after a provider's sign-in, against the game-server stand-in; the OTP page is driven by its scheme URLs. */
@RunWith(RobolectricTestRunner.class)
public class NXPNexonPlayOtpProviderTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AtomicReference<Object> outcome = new AtomicReference<>();
    /**
     * When the wrong branch fires, the test fails with a ClassCastException at the cast rather
     * than at an assertion.
     */
    private final NXPProviderAuthenticationListener listener = new NXPProviderAuthenticationListener() {
        @Override
        public void onSuccess(NXPProviderAuthenticationInfo info) {
            outcome.set(info);
        }

        @Override
        public void onFailure(NXPAuthError error) {
            outcome.set(error);
        }
    };
    /**
     * fb-77 is the id registered in OTP_MEMBERS with member number 9001, so this user is sent to
     * the OTP page unless a registered device skips it.
     */
    private final NXPProviderAuthenticationInfo facebookUser =
            new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeFaceBook.getValue(), "fb-77", "tok".toCharArray());

    @Before
    public void setUp() throws InterruptedException {
        GameServerStandIn.start();
        signIn(4, "5151", "token-u");
        ServiceEndpoints.SERVICE.clear();
        ServiceEndpoints.SERVICE.putAll(Map.of("useTPA", 1, "useNexonOTP", 1));
        AtomicReference<EnterToyResult> entered = new AtomicReference<>();
        // Waiting for enterToy means the OTP and TPA flags are loaded before any test calls the
        // provider.
        NUIService.getInstance().enterToy(activity, entered::set);
        await(entered);
        PlatformAuthEndpoints.OTP_MEMBERS.put("fb-77", 9001L);
    }

    private Object awaitOutcome() throws InterruptedException {
        return await(outcome);
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about five seconds in all, for the fragment tagged
     * NUIWebDialog.
     */
    private NUIWebDialog otpPage() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            NUIWebDialog dialog = (NUIWebDialog) activity.getFragmentManager().findFragmentByTag("NUIWebDialog");
            if (dialog != null) {
                return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the OTP page was not shown");
    }

    private static void navigate(NUIWebDialog page, String url) {
        page.getWebViewClient().shouldOverrideUrlLoading(page.getWebView(), new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    @Test
    public void aUserWithoutOtpPassesWithTheProviderInfo() throws InterruptedException {
        // fb-other is not in OTP_MEMBERS, so success comes back with the provider's id and login
        // type and no page is shown.
        new NXPNexonPlayOtpProvider().authenticateWithOtp(activity,
                new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeFaceBook.getValue(), "fb-other", "t".toCharArray()), listener);
        NXPKrpcProviderAuthenticationInfo info = (NXPKrpcProviderAuthenticationInfo) awaitOutcome();
        assertEquals("fb-other", info.getId());
        assertEquals(NXToyLoginType.LoginTypeFaceBook.getValue(), info.getLoginType());
    }

    @Test
    public void anOtpUserPassesThePageAndGetsTheSecurityToken() throws InterruptedException {
        new NXPNexonPlayOtpProvider().authenticateWithOtp(activity, facebookUser, listener);
        NUIWebDialog page = otpPage();
        // The token in the success URL must be one the server knows, so it is registered before
        // navigating.
        PlatformAuthEndpoints.OTP_PAGE_TOKENS.add("page-token");
        navigate(page, "nexonotp://success?token=page-token");
        NXPKrpcProviderAuthenticationInfo info = (NXPKrpcProviderAuthenticationInfo) awaitOutcome();
        // The security token starts with sec-9001-, which carries the member number 9001
        // registered for fb-77.
        assertTrue(info.getSecurityToken().startsWith("sec-9001-"));
        assertEquals(Long.valueOf(9001L), info.getMemberSN());
    }

    @Test
    public void aRegisteredDeviceSkipsThePage() throws InterruptedException {
        new NXPNexonPlayOtpProvider().authenticateWithOtp(activity, facebookUser, listener);
        navigate(otpPage(), "registereddevice://generate?token=reg-1");
        // Clearing the outcome makes the later await read the second call's result rather than
        // anything the first call set.
        outcome.set(null);
        // Waits up to 100 passes of 50 ms for the server to record the device. The second call
        // must then succeed without showing the page.
        for (int i = 0; i < 100 && PlatformAuthEndpoints.REGISTERED_DEVICES.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        new NXPNexonPlayOtpProvider().authenticateWithOtp(activity, facebookUser, listener);
        NXPKrpcProviderAuthenticationInfo info = (NXPKrpcProviderAuthenticationInfo) awaitOutcome();
        assertEquals(Long.valueOf(9001L), info.getMemberSN());
        assertNotNull(info.getSecurityToken());
    }

    @Test
    public void aFailureOnThePageOrAClosedPageFails() throws InterruptedException {
        new NXPNexonPlayOtpProvider().authenticateWithOtp(activity, facebookUser, listener);
        navigate(otpPage(), "nexonotp://failure?code=abc");
        assertTrue(((NXPAuthError) awaitOutcome()).errorCode != 0);

        outcome.set(null);
        new NXPNexonPlayOtpProvider().authenticateWithOtp(activity, facebookUser, listener);
        otpPage().close();
        // Closing the page without a scheme URL fails with 90201, while a failure URL only needs a
        // non-zero code.
        assertEquals(90201, ((NXPAuthError) awaitOutcome()).errorCode);
    }
}
