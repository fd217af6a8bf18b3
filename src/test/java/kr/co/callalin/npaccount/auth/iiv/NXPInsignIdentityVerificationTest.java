/*
 * Drives the identity verification page through its web dialog and JavaScript bridge. showPage
 * opens the page for the PARENT target with the session and web tokens. It then drains the main
 * looper and the pending fragment transactions so the dialog and its web view exist, and returns
 * the shadow of that web view. Each test calls the bridge object registered as ToyNative with a
 * Base64 JSON message built by message(). It then checks which of the two sinks was filled: iivKey
 * on success or failure on error.
 */
package kr.co.callalin.npaccount.auth.iiv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.callalin.core.requestpostman.result.NXToyResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.android.web.jsinterface.NXPInsignIdentityVerificationInterface;

/** The identity verification page answers through its "ToyNative" bridge. */
@RunWith(RobolectricTestRunner.class)
public class NXPInsignIdentityVerificationTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit builds a new instance for each test, so both sinks start empty, and iivKey stays null
     * unless the success callback runs.
     */
    private final AtomicReference<String> iivKey = new AtomicReference<>();
    private final AtomicReference<NXToyResult> failure = new AtomicReference<>();

    private ShadowWebView showPage() {
        new NXPInsignIdentityVerification().showPage(activity, NXPInsignIdentityVerification.Target.PARENT, "st-1", "wt-1",
                iivKey::set, failure::set);
        // Idling the main looper runs any work the show call posted, and
        // executePendingTransactions commits the fragment add; without both, findFragmentByTag can
        // return null and the cast below would fail.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        NXPWebDialog dialog = (NXPWebDialog) activity.getFragmentManager().findFragmentByTag("NXPWebDialog");
        return shadowOf(dialog.getWebView());
    }

    /**
     * NO_WRAP keeps the Base64 text on one line with no trailing newline, so it can be passed to
     * the bridge as a single argument.
     */
    private static String message(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void successPassesTheKeyAndAnswersThePage() {
        ShadowWebView webView = showPage();
        Uri page = Uri.parse(webView.getLastLoadedUrl());
        assertTrue(page.getPath().endsWith("/verification/identity"));
        assertEquals("parent", page.getQueryParameter("target"));
        assertEquals("wt-1", page.getQueryParameter("web_token"));

        NXPInsignIdentityVerificationInterface bridge = (NXPInsignIdentityVerificationInterface) webView.getJavascriptInterface("ToyNative");
        // The callback field of the message names the JavaScript function the native side answers,
        // here done.
        bridge.successInsignService(message("{\"parameter\":{\"callback\":\"done\",\"result\":{\"iivKey\":\"IIV-7\"}}}"));
        // The key and the reply are checked only after the looper is idled, so they may be
        // delivered from posted work.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("IIV-7", iivKey.get());
        String answer = webView.getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:done('"));
        // The answer must start with the javascript:done(' prefix; cutting that prefix and the
        // last three characters leaves only the Base64 payload, which decodes to the JSON reply.
        String reply = new String(Base64.decode(answer.substring("javascript:done('".length(), answer.length() - 3), Base64.NO_WRAP), StandardCharsets.UTF_8);
        assertTrue(reply, reply.contains("\"errorCode\":0"));
    }

    @Test
    public void failureReachesTheCallerAsAClosedPage() {
        ShadowWebView webView = showPage();
        NXPInsignIdentityVerificationInterface bridge = (NXPInsignIdentityVerificationInterface) webView.getJavascriptInterface("ToyNative");
        // The asserts follow with no idle of the main looper, so this test requires the failure
        // callback to run during the bridge call itself.
        bridge.failInsignService(message("{\"parameter\":{\"result\":{\"code\":4031,\"name\":\"Underage\",\"message\":\"too young\"}}}"));

        assertNull(iivKey.get());
        // The result's code, message and name fields reach the caller as errorCode, errorText and
        // errorDetail respectively.
        assertEquals(4031, failure.get().errorCode);
        assertEquals("too young", failure.get().errorText);
        assertEquals("Underage", failure.get().errorDetail);
    }
}
