/*
 * Drives the Arena account migration dialog from its notice page through e-mail code verification
 * to the completion page. The server endpoints are seeded beforehand so the address counts as
 * unverified. Static state in PlatformAuthEndpoints is written before the dialog opens and read
 * after each step, and the UI is moved forward by idling Robolectric's main looper. The test tries
 * a resend, then a wrong code, then the code stored for the address, in that order.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.callalin.npaccount.R;
import com.callalin.platform.ui.auth.migration.arena.NUIArenaAccountMigrationDialog;
import com.callalin.server.GameServerStandIn;
import com.callalin.server.PlatformAuthEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/** The Arena e-mail code verification that an unverified former account's migration asks for, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NUIArenaAccountEmailVerificationTest {
    /**
     * The same address keys UNVERIFIED_EMAILS and EMAIL_CODES and is the value expected in
     * MIGRATED, so every use must match.
     */
    private static final String EMAIL = "old@example.com";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Polls up to 500 times, sleeping 10 ms and draining the main looper on each pass, so it waits
     * about five seconds of real time. It returns the first non-null value, or null on timeout,
     * which makes the caller's next step fail there.
     */
    private static <T> T awaitValue(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500 && value.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return value.get();
    }

    /** Clicks as a user does, past the listener's double-click interval. */
    private static void click(View button) {
        // Moving the looper clock forward 600 ms before each click keeps consecutive clicks in
        // this test at least that far apart.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        button.performClick();
    }

    @Test
    public void theEmailCodeIsSentAndVerifiedBeforeTheMigration() throws InterruptedException {
        GameServerStandIn.start();
        signIn(12, "5252", "token-e");
        PlatformAuthEndpoints.UNVERIFIED_EMAILS.add(EMAIL);
        // The token registered here is the one passed to newInstance below.
        PlatformAuthEndpoints.MIGRATION_TOKENS.add("mig-e");
        // Holds "complete" or "failure <code>" from the callback; await blocks on it at the end.
        AtomicReference<String> outcome = new AtomicReference<>();
        NUIArenaAccountMigrationDialog dialog = NUIArenaAccountMigrationDialog.newInstance(activity, "old-guid-e", EMAIL, 12, "mig-e", 12);
        dialog.setCallback(new NUIArenaAccountMigrationDialog.Callback() {
            @Override
            public void onComplete() {
                outcome.set("complete");
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                outcome.set("failure " + errorCode);
            }
        });
        dialog.showDialog(activity, NUIArenaAccountMigrationDialog.TAG);
        ShadowLooper.idleMainLooper();
        dialog.getView().findViewById(R.id.btConfirm).performClick();
        // The verification page counts as shown once verifyBtn exists in the dialog's view. The
        // whole view is returned so its other fields can be found.
        View verification = awaitValue(() -> dialog.getView().findViewById(R.id.verifyBtn) == null ? null : dialog.getView());

        // The alert shown before the resend is kept so the wait below can tell the new one apart
        // by reference.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(verification.findViewById(R.id.resendBtn));
        AlertDialog sent = awaitValue(() -> ShadowAlertDialog.getLatestAlertDialog() == before ? null : ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("A new code has been sent.", shadowOf(sent).getMessage().toString());
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        EditText code = verification.findViewById(R.id.codeEditText);
        code.setText("wrong");
        click(verification.findViewById(R.id.verifyBtn));
        // verifyBtn being enabled again marks the end of the rejected request. The test then
        // expects the address to be still unverified and the field cleared.
        awaitValue(() -> verification.findViewById(R.id.verifyBtn).isEnabled() ? true : null);
        assertTrue(PlatformAuthEndpoints.UNVERIFIED_EMAILS.contains(EMAIL));
        assertEquals("", code.getText().toString());

        // The right code is the one stored for the address in EMAIL_CODES.
        code.setText(PlatformAuthEndpoints.EMAIL_CODES.get(EMAIL));
        click(verification.findViewById(R.id.verifyBtn));
        // the completion page: the notice (with its cancel button) is gone
        View completion = awaitValue(() -> dialog.getView().findViewById(R.id.verifyBtn) == null
                && dialog.getView().findViewById(R.id.btCancel) == null ? dialog.getView().findViewById(R.id.btConfirm) : null);
        completion.performClick();
        assertEquals("complete", await(outcome));
        // A finished migration maps the old guid to the address.
        assertEquals(EMAIL, PlatformAuthEndpoints.MIGRATED.get("old-guid-e"));
    }
}
