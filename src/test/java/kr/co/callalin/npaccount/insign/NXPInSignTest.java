/*
 * Drives the InSign simple sign-up page inside a Robolectric activity and checks that the scheme
 * URLs the page navigates to become callback events. showPage opens the page with a callback that
 * records each event as a string in the shared events list, runs the main looper, and then looks
 * up the dialog by its tag. Each test feeds URLs through AccountTestSupportAccess.navigate and
 * compares the recorded events in order.
 */
package kr.co.callalin.npaccount.insign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.AccountTestSupportAccess;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/** The InSign simple sign-up page answers through its schemes. */
@RunWith(RobolectricTestRunner.class)
public class NXPInSignTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every callback appends here, so a test's assertion covers each event in order across all
     * pages it opened.
     */
    private final List<String> events = new ArrayList<>();

    private NXPWebDialog showPage() {
        new NXPInSign().showSimpleSignUpPage(activity, new NXPInSign.SimpleSignUpCallback() {
            @Override
            public void onSuccess(String encodedID, String encodedPassword) {
                events.add("success " + encodedID + " " + encodedPassword);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                events.add("failure " + errorCode + " " + errorMessage);
            }

            @Override
            public void onClose() {
                events.add("close");
            }
        });
        // Idling the main looper and running pending fragment transactions attaches the dialog
        // first; without this, findFragmentByTag could find nothing and the cast would yield null.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        return (NXPWebDialog) activity.getFragmentManager().findFragmentByTag("NXPWebDialog");
    }

    @Test
    public void signUpCompletionPassesTheCredentialOnce() {
        NXPWebDialog page = showPage();
        // The page's first load is read back from the web view's shadow; it must target the signup
        // path with type ingame-mobile.
        Uri url = Uri.parse(shadowOf(page.getWebView()).getLastLoadedUrl());
        assertTrue(url.getPath().endsWith("/signup"));
        assertEquals("ingame-mobile", url.getQueryParameter("type"));

        // The test expects navigate to answer false for an ordinary https page and true for an
        // insign scheme URL.
        assertFalse(AccountTestSupportAccess.navigate(page, "https://insign.example/signup/step2"));
        assertTrue(AccountTestSupportAccess.navigate(page, "insign://signin/success?id=aWQ&pw=cHc"));
        shadowOf(Looper.getMainLooper()).idle();
        // One success entry carrying the id and pw query values exactly as given shows the
        // credential reached the caller once.
        assertEquals(List.of("success aWQ cHc"), events);
    }

    @Test
    public void failureAndCloseSchemesReachTheCaller() {
        // Each scheme goes to a fresh page. The fail URL's code and message become onFailure's
        // arguments, so the list reads failure 4001 taken, then close.
        AccountTestSupportAccess.navigate(showPage(), "insign://signin/fail?code=4001&message=taken");
        shadowOf(Looper.getMainLooper()).idle();
        AccountTestSupportAccess.navigate(showPage(), "insign://close");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failure 4001 taken", "close"), events);
    }
}
