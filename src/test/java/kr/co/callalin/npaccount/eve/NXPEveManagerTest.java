package kr.co.callalin.npaccount.eve;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.server.CommunityEndpoints;
import com.callalin.server.GameServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXPGetVisibleEvePlacementsResult;
import kr.co.callalin.toy.android.ui.board.NXPEveDialog;

@RunWith(RobolectricTestRunner.class)
public class NXPEveManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() {
        GameServerStandIn.start();
        signIn(1, "5151", "token-u");
    }

    private void show(NXPEveInfo info) {
        NXPEveManager.getInstance().showEve(activity, info, false, result -> codes.add(result.errorCode));
        // Idling the main looper runs posted work, so the dialog and its callback are finished
        // before the test looks at them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showEveOpensThePlacementPageAndHonoursDoNotShowToday() {
        // The empty placement ID is refused with EVE_INVALID_EVE_INFO, and that refusal is the
        // only code recorded so far.
        show(new NXPEveInfo.Builder("", "char-1").build());
        assertEquals(List.of(NXToyErrorCode.EVE_INVALID_EVE_INFO.getCode()), codes);

        show(new NXPEveInfo.Builder("plc-1", "char-1").build());
        NXPEveDialog dialog = (NXPEveDialog) activity.getFragmentManager().findFragmentByTag("NXPEveDialog");
        WebView webView = dialog.getWebView();
        assertEquals("https://eve.vendor.example/eve/ui/placements/plc-1/index.html", shadowOf(webView).getLastLoadedUrl());

        // The close link carries doNotShowToday=true. The dialog's client must intercept it
        // (return true) instead of loading it, and must report success as codes[1] once the looper
        // is idled.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "eve://close?doNotShowToday=true"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), (int) codes.get(1));

        // After the close that asked not to show again today, the same placement is refused with
        // EVE_DO_NOT_SHOW_TODAY as codes[2].
        show(new NXPEveInfo.Builder("plc-1", "char-1").build());
        assertEquals(NXToyErrorCode.EVE_DO_NOT_SHOW_TODAY.getCode(), (int) codes.get(2));
    }

    @Test
    public void theEvePageComesBackWhenTheActivityIsRecreated() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        NXPEveManager.getInstance().showEve(controller.get(), new NXPEveInfo.Builder("plc-1", "char-1").build(), false, result -> codes.add(result.errorCode));
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds a new one. The dialog must be found again in
        // the new activity's fragment manager, with the same placement URL loaded.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().getFragmentManager().executePendingTransactions();
        NXPEveDialog dialog = (NXPEveDialog) controller.get().getFragmentManager().findFragmentByTag("NXPEveDialog");
        assertEquals("https://eve.vendor.example/eve/ui/placements/plc-1/index.html", shadowOf(dialog.getWebView()).getLastLoadedUrl());
    }

    private NXPGetVisibleEvePlacementsResult visible(List<String> ids) throws InterruptedException {
        AtomicReference<NXPGetVisibleEvePlacementsResult> result = new AtomicReference<>();
        // result::set stores the callback's result, and await returns it once it has been stored.
        NXPEveManager.getInstance().getVisibleEvePlacements(ids, result::set);
        return await(result);
    }

    @Test
    public void visiblePlacementsAreTheAskedOnesTheServerShows() throws Exception {
        // Only plc-1 is on the server's visible list, so asking for plc-1 and plc-2 must return
        // just plc-1.
        CommunityEndpoints.VISIBLE_EVE_PLACEMENTS.add("plc-1");
        assertEquals(List.of("plc-1"), visible(Arrays.asList("plc-1", "plc-2")).result.placementIDs);
        // An empty ID list is refused with EVE_INVALID_PLACEMENT_ID.
        assertEquals(NXToyErrorCode.EVE_INVALID_PLACEMENT_ID.getCode(), visible(Collections.emptyList()).errorCode);
        // Signing in with user 0 and empty strings must make the same query fail with
        // TOYSERVER_AUTH_NOT_VALID.
        signIn(0, "", "");
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), visible(List.of("plc-1")).errorCode);
    }
}
