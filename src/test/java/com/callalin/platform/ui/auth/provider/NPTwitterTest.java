/*
 * Tests X sign-in against the X API and game server endpoints. setUp registers X user 4242 as the
 * signed-in user and logs the shared X provider out. authorizationPage polls the latest dialog for
 * a WebView that has loaded a URL. To approve, the test fetches that URL without following
 * redirects and hands the Location header to the web view's client through navigate. The tests
 * cover sign-in through NXToyAuthManager, closing the page from NPTwitter itself, and the login
 * selector either signing in with X or being closed.
 */
package com.callalin.platform.ui.auth.provider;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.auth.provider.x.NPTwitter;
import com.callalin.server.GameServerStandIn;
import com.callalin.server.XEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegateImpl;
import com.callalin.platform.ui.auth.loginselector.NUILoginSelectDialog;

import java.util.List;

import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** X sign-in through twitter4j against the X API and game-server stand-ins: the user approves on X's page (a stored session), or closes it. */
@RunWith(RobolectricTestRunner.class)
public class NPTwitterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The listener below stores either the authentication info or the NXPAuthError here.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();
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

    @Before
    public void setUp() {
        GameServerStandIn.start();
        // This user's email is what the resulting session is expected to report.
        XEndpoints.USERS.put(4242L, Map.of("name", "Maple Fan", "screen_name", "maplefan", "email", "fan@example.com"));
        XEndpoints.SIGNED_IN_USER = 4242L;
        // each test starts signed out of X (the SDK keeps one X provider per process)
        com.callalin.platform.ui.auth.provider.NXPProviderManager.getInstance()
                .getProvider(NXToyLoginType.LoginTypeTwitter.getValue()).logout(activity, null);
    }

    /** The authorization page once it has loaded, as the dialog's web view shows it. */
    private WebView authorizationPage() throws InterruptedException {
        // Polls up to 300 times, 10 ms apart, but stops early if outcome is set, meaning sign-in
        // ended before a page appeared; the error then names that outcome.
        for (int i = 0; i < 300 && outcome.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            WebView webView = dialog == null ? null : find(dialog.getWindow().getDecorView());
            // A WebView with no loaded URL is not ready yet, so polling goes on.
            if (webView != null && Shadows.shadowOf(webView).getLastLoadedUrl() != null) {
                return webView;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the authorization page was not loaded: " + outcome.get());
    }

    /**
     * Searches depth-first and returns the first WebView in child order, or null if there is none.
     */
    private static WebView find(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void navigate(WebView webView, String url) {
        // The URL goes to the client as a main-frame GET redirect, so the client's own handling of
        // its callback URL completes sign-in.
        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    @Test
    public void signInWithXEndsInAStoredSession() throws Exception {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        NXToyAuthManager.getInstance().loginWithType(activity, NXToyLoginType.LoginTypeTwitter.getValue(), result::set);
        WebView page = authorizationPage();
        // the user approves on X's page, which redirects to the app's callback URL
        HttpURLConnection approval = (HttpURLConnection) new URL(Shadows.shadowOf(page).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header can be read and handed to the web
        // view.
        approval.setInstanceFollowRedirects(false);
        navigate(page, approval.getHeaderField("Location"));

        assertEquals(0, await(result).errorCode);
        NXToySession session = NXToySessionManager.getInstance().getValidSession();
        assertEquals(NXToyLoginType.LoginTypeTwitter.getValue(), session.getType());
        assertEquals(((ToyLoginResult) result.get()).result.guid, session.getUserId());
        // The session keeps the email from the X user's profile.
        assertEquals("fan@example.com", session.getEmailId());
    }

    @Test
    public void closingXsPageIsACancel() throws Exception {
        // NPTwitter is called directly with the test listener, so its error lands in outcome.
        new NPTwitter(activity).signIn(activity, listener);
        authorizationPage();
        // Dismissing the authorization dialog fails with code 90201.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(90201, ((NXPAuthError) await(outcome)).errorCode);
    }

    @Test
    public void theLoginSelectorSignsInWithThePickedProviderOrIsClosed() throws Exception {
        int x = NXToyLoginType.LoginTypeTwitter.getValue();
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        NUILoginSelectDialog.newInstance(activity, List.of(NXToyLoginType.LoginTypeGuest.getValue(), x), x, true,
                NUILoginViewDelegateImpl.INSTANCE, result::set).showDialog(activity, NUILoginSelectDialog.TAG);
        ShadowLooper.idleMainLooper();
        NUILoginSelectDialog selector = (NUILoginSelectDialog) activity.getFragmentManager().findFragmentByTag(NUILoginSelectDialog.TAG);
        // The selector tags each provider button with its login type value as a string.
        android.view.View xButton = selector.getView().findViewWithTag(String.valueOf(x));
        xButton.performClick();
        WebView page = authorizationPage();
        HttpURLConnection approval = (HttpURLConnection) new URL(Shadows.shadowOf(page).getLastLoadedUrl()).openConnection();
        approval.setInstanceFollowRedirects(false);
        navigate(page, approval.getHeaderField("Location"));
        assertEquals(0, await(result).errorCode);
        assertEquals(x, NXToySessionManager.getInstance().getValidSession().getType());

        // The result is reset so the second dialog's outcome can be awaited.
        result.set(null);
        NUILoginSelectDialog closed = NUILoginSelectDialog.newInstance(activity, List.of(x), 0, true,
                NUILoginViewDelegateImpl.INSTANCE, result::set);
        closed.showDialog(activity, "closed");
        ShadowLooper.idleMainLooper();
        // Closing the selector with back gives the same 90201 code as closing X's page.
        closed.onBackPressed();
        assertEquals(90201, await(result).errorCode);
    }
}
