/*
 * Drives the Naver login of NXToyAuthManager under Robolectric, against GameServerStandIn and a
 * registered Naver user. Each test starts the login, and naverPage waits for the dialog that hosts
 * the sign-in WebView. The success test fetches that page's URL itself, takes the redirect target
 * from the Location header and hands it to the page's WebViewClient as a redirect. The cancel test
 * dismisses the dialog instead. Outcomes come from the login callback and the session manager.
 */
package com.callalin.platform.ui.auth.provider;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.server.GameServerStandIn;
import com.callalin.server.NaverEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.NXToyAuthManager;

/** Naver sign-in through the Naver SDK stand-in against the Naver and game-server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NUINaverTest {
    /**
     * JUnit makes a new instance for each test, so each test has a fresh activity and an empty
     * result.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AtomicReference<NXToyResult> result = new AtomicReference<>();

    @Before
    public void setUp() {
        GameServerStandIn.start();
        // The email mapped to nv-user-1 here is what the stored session's email id must equal
        // after a successful sign-in.
        NaverEndpoints.USERS.put("nv-user-1", "nv@example.com");
        NaverEndpoints.SIGNED_IN_USER = "nv-user-1";
    }

    /**
     * Polls up to 300 times, idling the main looper and then sleeping 10 ms, so the page gets at
     * least three seconds to appear. It returns the first child of the showing dialog's content
     * view once that child is a WebView.
     */
    private WebView naverPage() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().findViewById(android.R.id.content) != null) {
                android.view.ViewGroup content = dialog.findViewById(android.R.id.content);
                if (content.getChildCount() > 0 && content.getChildAt(0) instanceof WebView) {
                    return (WebView) content.getChildAt(0);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Naver's page was not shown");
    }

    /**
     * Robolectric's WebView loads nothing, so the client is called directly with a main-frame GET
     * request marked as a redirect without a gesture, which is the shape a provider's redirect
     * has.
     */
    private static void navigate(WebView webView, String url) {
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
    public void signInWithNaverEndsInAStoredSession() throws Exception {
        NXToyAuthManager.getInstance().loginWithType(activity, NXToyLoginType.LoginTypeNaver.getValue(), result::set);
        WebView page = naverPage();
        // With redirects turned off, the response's own Location header can be read, and
        // getHeaderField is what sends the request.
        HttpURLConnection approval = (HttpURLConnection) new URL(Shadows.shadowOf(page).getLastLoadedUrl()).openConnection();
        approval.setInstanceFollowRedirects(false);
        navigate(page, approval.getHeaderField("Location"));

        assertEquals(0, await(result).errorCode);
        assertEquals(NXToyLoginType.LoginTypeNaver.getValue(), NXToySessionManager.getInstance().getValidSession().getType());
        assertEquals("nv@example.com", NXToySessionManager.getInstance().getValidSession().getEmailId());
    }

    @Test
    public void closingNaversPageIsACancel() throws Exception {
        NXToyAuthManager.getInstance().loginWithType(activity, NXToyLoginType.LoginTypeNaver.getValue(), result::set);
        naverPage();
        // A dismissal with no redirect must come back as the Naver user-cancel code.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode(), await(result).errorCode);
    }
}
