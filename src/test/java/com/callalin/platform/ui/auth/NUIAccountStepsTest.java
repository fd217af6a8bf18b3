/*
 * Tests account steps that follow a sign-in, against GameServerStandIn. setUp discards any
 * credential and signs in member 5151, and tearDown discards the credential the migration leaves.
 * migrate builds a sign-in result that names a former account and shows NUIAuth's Arena migration
 * dialog. It clicks the notice's confirm, then polls, clicking a newer confirm view when one
 * appears, until a callback records the outcome. The primary-platform test polls the view model's
 * values, and results are checked in PlatformAuthEndpoints' static maps.
 */
package com.callalin.platform.ui.auth;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.ial.viewmodel.NUIPrimaryPlatformViewModel;
import com.callalin.platform.ui.auth.migration.arena.NUIArenaAccountMigrationDialog;
import com.callalin.platform.ui.model.NUIError;
import com.callalin.server.GameServerStandIn;
import com.callalin.server.PlatformAuthEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

/** Account steps after a sign-in, against the game-server stand-in: Arena migration (NUIAuth) and the primary platform. */
@RunWith(RobolectricTestRunner.class)
public class NUIAccountStepsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        GameServerStandIn.start();
        // The credential is discarded before signing in, so the session comes only from this
        // sign-in.
        NXToySessionManager.getInstance().onDiscardCredential();
        signIn(4, "5151", "token-u");
    }

    @After
    public void tearDown() {
        // the migration's credential stands for the Arena sign-in; other tests start without it
        NXToySessionManager.getInstance().onDiscardCredential();
    }

    /**
     * Returns "complete" from the success callback, or "failure <code>" from the failure one.
     */
    private String migrate(String token) throws InterruptedException {
        AtomicReference<String> outcome = new AtomicReference<>();
        // the Arena sign-in answered that a former account is to be migrated
        ToyLoginResult signIn = new ToyLoginResult();
        signIn.result.guid = "arena-guid";
        signIn.result.token = token;
        signIn.result.prevGuid = "old-guid";
        signIn.result.prevMemberId = "old-member";
        signIn.result.prevMemberType = 1;
        NUIAuth.INSTANCE.showArenaMigrationDialog(activity, signIn, 23, () -> {
            outcome.set("complete");
            return Unit.INSTANCE;
        }, (code, message) -> {
            outcome.set("failure " + code);
            return Unit.INSTANCE;
        });
        // Idling the main looper lets the fragment transaction run, so the dialog can be found by
        // its tag.
        ShadowLooper.idleMainLooper();
        NUIArenaAccountMigrationDialog dialog = (NUIArenaAccountMigrationDialog) activity.getFragmentManager()
                .findFragmentByTag(NUIArenaAccountMigrationDialog.TAG);
        // Showing the dialog has already switched the auth request credential to the Arena
        // sign-in's guid.
        assertEquals("arena-guid", NXToySessionManager.getInstance().getAuthRequestCredential().getGuid());
        View notice = dialog.getView().findViewById(R.id.btConfirm);
        notice.performClick();
        // Polls up to 200 times, 10 ms apart. After the first click the dialog replaces its view,
        // and a confirm button that differs from the notice's belongs to the completion screen, so
        // it is clicked to finish. The loop stops once a callback has set outcome.
        for (int i = 0; i < 200 && outcome.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            View completion = dialog.getView() == null ? null : dialog.getView().findViewById(R.id.btConfirm);
            if (completion != null && completion != notice) {
                completion.performClick();
            }
        }
        return await(outcome);
    }

    @Test
    public void arenaMigrationMovesTheFormerAccountAndCompletes() throws InterruptedException {
        // Only a token registered here is accepted by the server. A completed migration records
        // the former guid mapped to its member id.
        PlatformAuthEndpoints.MIGRATION_TOKENS.add("mig-1");
        assertEquals("complete", migrate("mig-1"));
        assertEquals("old-member", PlatformAuthEndpoints.MIGRATED.get("old-guid"));
    }

    @Test
    public void arenaMigrationWithAnUnknownTokenFails() throws InterruptedException {
        // The migration record is cleared first so entries from other tests cannot mask the
        // outcome.
        PlatformAuthEndpoints.MIGRATED.clear();
        // An unregistered token makes the migration fail with code 2105.
        assertEquals("failure 2105", migrate("unknown"));
    }

    @Test
    public void primaryPlatformIsUpdatedOrItsErrorShown() throws InterruptedException {
        NUIPrimaryPlatformViewModel model = new NUIPrimaryPlatformViewModel();
        model.updatePrimaryPlatform("pp-token", "steam", "st-1");
        AtomicReference<String> type = new AtomicReference<>();
        // Polls up to 200 times, 10 ms apart, idling the looper so the view model's value is
        // posted before it is read.
        for (int i = 0; i < 200 && type.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            type.set(model.getPrimaryPlatformType().get());
        }
        assertEquals("steam", type.get());
        // The server keys primary platforms by member id and stores them as "type:id", here
        // "steam:st-1".
        assertEquals("steam:st-1", PlatformAuthEndpoints.PRIMARY_PLATFORMS.get("5151"));

        com.callalin.platform.auth.NXPUpdatedUser signOut = null;
        // Clearing the user with null makes the second update end in error 5001 instead of a new
        // platform type.
        com.callalin.core.session.NXToySessionManager.getInstance().onUpdateUser(signOut);
        model.updatePrimaryPlatform("pp-token", "xbox", "x-1");
        AtomicReference<NUIError> error = new AtomicReference<>();
        for (int i = 0; i < 200 && error.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            error.set(model.getError().get());
        }
        assertEquals(5001, error.get().getCode());
    }
}
