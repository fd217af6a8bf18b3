/*
 * Checks the login history dialog against a running GameServerStandIn in three cases. After a
 * Facebook sign-in the list loads, and the linked e-mail appears only when its link is tapped. A
 * dismissal made before the history response arrives must stay in effect. A row view reused for a
 * different entry must show that entry's login types rather than adding to the old ones. The first
 * two tests open the dialog through showDialog and poll the main looper while the request runs;
 * the third drives the list adapter directly with two hand-built entries.
 */
package kr.co.callalin.toy.android.ui.auth.history;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.core.requestpostman.PostmanTestSupport;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.history.NXPLoginHistoryListAdapter;
import com.callalin.server.AccountEndpoints;
import com.callalin.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.result.model.NXPToyLoginHistory;

/** The login history: the user's sign-ins from the game-server stand-in in the history list, the e-mail on demand. */
@RunWith(RobolectricTestRunner.class)
public class NXPLoginHistoryDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theSignInsAreListedAndTheEmailShownOnDemand() throws InterruptedException {
        GameServerStandIn.start();
        AtomicReference<NXToyResult> signIn = new AtomicReference<>();
        // Signing in with these provider details gives the server a history entry whose e-mail the
        // dialog shows later.
        NXToyAuthManager.getInstance().signInWithAuthInfo(activity, new NXPProviderAuthenticationInfo(
                NXToyLoginType.LoginTypeFaceBook.getValue(), "fb-history", "t".toCharArray(), "history@example.com"), signIn::set);
        assertEquals(0, await(signIn).errorCode);

        NXPLoginHistoryDialog dialog = NXPLoginHistoryDialog.newInstance(activity, NXPLoginHistoryAlertType.AGREE);
        dialog.showDialog(activity, "history");
        View emailLink = null;
        // The e-mail link only exists once the history has loaded. Up to 300 passes of a 10 ms
        // sleep and a looper drain, about three seconds, wait for it.
        for (int i = 0; i < 300 && emailLink == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            emailLink = dialog.getView().findViewById(R.id.tvShowAccountEmailInfo);
        }
        // The list is taken as the second child of the dialog's root view, so this step depends on
        // the layout's child order.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) dialog.getView()).getChildAt(1);
        assertEquals(3, list.getAdapter().getItemCount());
        // findViewById returns the first glLoginTypes in the tree; after a single Facebook sign-in
        // it holds one login type view.
        assertEquals(1, ((GridLayout) dialog.getView().findViewById(R.id.glLoginTypes)).getChildCount());
        TextView email = dialog.getView().findViewById(R.id.tvLinkedEmail);
        assertEquals(View.GONE, email.getVisibility());

        emailLink.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, email.getVisibility());
        assertEquals("history@example.com", email.getText().toString());
    }

    @Test
    public void closingTheDialogBeforeTheHistoryArrivesLeavesItClosed() throws InterruptedException {
        GameServerStandIn.start();
        AccountEndpoints.User user = AccountEndpoints.addUser(NXToyLoginType.LoginTypeFaceBook.getValue(), "fb-closing");
        // Signs in as a user added on the server side, without going through the UI.
        PostmanTestSupport.signIn(user.memType, user.guid, user.token);
        NXPLoginHistoryDialog dialog = NXPLoginHistoryDialog.newInstance(activity, NXPLoginHistoryAlertType.AGREE);
        dialog.showDialog(activity, "history");
        // Each executePendingTransactions applies the show or the dismissal at once, so the dialog
        // is gone before any history response is handled.
        activity.getFragmentManager().executePendingTransactions();
        dialog.dismiss();
        activity.getFragmentManager().executePendingTransactions();
        // About one second of looper draining gives the history request time to come back after
        // the dismissal.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(dialog.isAdded());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReusedRowShowsTheLoginTypesOfItsNewEntry() {
        int facebook = NXToyLoginType.LoginTypeFaceBook.getValue();
        // The raw cast lets the test call createViewHolder and bindViewHolder with a plain
        // ViewHolder type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) new NXPLoginHistoryListAdapter(activity, Arrays.asList(
                new NXPToyLoginHistory("first", null, Arrays.asList(facebook)),
                new NXPToyLoginHistory("second", null, Arrays.asList(facebook, NXToyLoginType.LoginTypeGoogle.getValue()))),
                new ObservableInt(Configuration.ORIENTATION_PORTRAIT), new ObservableBoolean(false));
        // One holder is made for position 1 and then rebound to position 2, as RecyclerView does
        // when it recycles a row.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(1));
        GridLayout loginTypes = row.itemView.findViewById(R.id.glLoginTypes);

        adapter.bindViewHolder(row, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, loginTypes.getChildCount());
        adapter.bindViewHolder(row, 2);
        ShadowLooper.idleMainLooper();
        // Two children rather than three shows that the rebind replaced the first entry's one
        // login type view instead of appending to it.
        assertEquals(2, loginTypes.getChildCount());
    }
}
