/*
 * Tests NXPUrlCallSettingsManager: getPLCCInfo fetches URL call settings for a list of placement
 * ids, and showPLCC opens one fetched placement according to its type. setUp registers five
 * placements in ToyPostmanEndpoints.URL_CALL_SETTINGS and signs in. fetch blocks on the
 * getPLCCInfo callback, while show records each showPLCC error code in codes, in call order. The
 * showPLCC tests call fetch first, because show works on the settings that getPLCCInfo returned.
 */
package kr.co.callalin.npaccount.urlcallsettings;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.server.GameServerStandIn;
import com.callalin.server.ToyPostmanEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXPGetUrlCallSettingsResult;

@RunWith(RobolectricTestRunner.class)
public class NXPUrlCallSettingsManagerTest {
    /**
     * One placement per link type, one whose type names no link type, and one with an empty url.
     */
    private static final List<String> PLACEMENTS = Arrays.asList("plc-web", "plc-browser", "plc-tab", "plc-unknown", "plc-nourl");

    private final NXPUrlCallSettingsManager manager = NXPUrlCallSettingsManager.getInstance();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled by show's callback; a web-view placement adds its code only when its dialog is
     * dismissed.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Kept so a test can count the requests that reached the server.
     */
    private GameServerStandIn server;

    @Before
    public void setUp() {
        server = GameServerStandIn.start();
        put("plc-web", "https://web.example/page", "TYPE_WEB_VIEW");
        put("plc-browser", "https://browser.example/page", "TYPE_BROWSER");
        put("plc-tab", "tab.example/page", "TYPE_BYPASS_AUTH_WEB_VIEW");
        put("plc-unknown", "https://unknown.example", "UNKNOWN");
        // An empty url makes showPLCC report URL_CALL_SETTINGS_INVALID_PARAMETER.
        put("plc-nourl", "", "TYPE_BROWSER");
        signIn(1, "5151", "token-u");
    }

    private static void put(String id, String url, String type) {
        ToyPostmanEndpoints.URL_CALL_SETTINGS.put(id, Map.of("placementId", id, "url", url, "type", type));
    }

    private NXPGetUrlCallSettingsResult fetch(List<String> ids) throws InterruptedException {
        AtomicReference<NXPGetUrlCallSettingsResult> result = new AtomicReference<>();
        manager.getPLCCInfo(activity, ids, result::set);
        return await(result);
    }

    private void show(String id) {
        // Idling the looper runs the main-thread work that showPLCC posts, so dialogs and started
        // activities exist before the asserts.
        manager.showPLCC(activity, id, r -> codes.add(r.errorCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getPLCCInfoChecksItsInputAndFetchesOncePerPlacementList() throws Exception {
        // Signing in with empty ids makes getPLCCInfo fail with TOYSERVER_AUTH_NOT_VALID, whatever
        // ids are passed.
        signIn(0, "", "");
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), fetch(PLACEMENTS).errorCode);
        signIn(1, "5151", "token-u");
        // An empty list and a list with a blank id are both invalid parameters, even when the
        // other id is valid.
        assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(), fetch(Collections.emptyList()).errorCode);
        assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(), fetch(Arrays.asList("plc-web", " ")).errorCode);
        // An id the server does not know gives URL_CALL_SETTINGS_EMPTY_DATA.
        assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_EMPTY_DATA.getCode(), fetch(Arrays.asList("plc-none")).errorCode);

        // Two fetches of the same list add only one server call, so the second result comes
        // without a request.
        int before = server.calls.size();
        NXPGetUrlCallSettingsResult result = fetch(PLACEMENTS);
        assertEquals(0, result.errorCode);
        assertEquals(PLACEMENTS.size(), result.result.urlCallSettings.size());
        assertEquals(0, fetch(PLACEMENTS).errorCode);
        assertEquals(before + 1, server.calls.size());
    }

    @Test
    public void showPLCCOpensEachLinkTypeOrReportsItsError() throws Exception {
        fetch(PLACEMENTS);

        // Expected codes in order: a blank id is invalid; plc-none was never fetched, so
        // EMPTY_DATA; an empty url is invalid; the unknown type is an invalid link type.
        show(" ");
        show("plc-none");
        show("plc-nourl");
        show("plc-unknown");
        assertEquals(Arrays.asList(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(),
                NXToyErrorCode.URL_CALL_SETTINGS_EMPTY_DATA.getCode(),
                NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(),
                NXToyErrorCode.URL_CALL_SETTINGS_INVALID_LINK_TYPE.getCode()), codes);
        codes.clear();

        show("plc-browser");
        // With no activity registered for ACTION_VIEW, showPLCC reports BROWSER_NOT_FOUND and
        // shows an alert dialog.
        assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_BROWSER_NOT_FOUND.getCode(), (int) codes.remove(0));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Registering a resolver for the view intent of this exact url lets the browser placement
        // start an activity and report 0.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://browser.example/page"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser.app";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        show("plc-browser");
        assertEquals(0, (int) codes.remove(0));
        assertEquals("https://browser.example/page", shadowOf(activity).getNextStartedActivity().getDataString());

        show("plc-tab");
        assertEquals(0, (int) codes.remove(0));
        // The bypass-auth type also starts an activity, with https added to its scheme-less url.
        assertEquals("https://tab.example/page", shadowOf(activity).getNextStartedActivity().getDataString());

        show("plc-web");
        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web.isShowing());
        // The web type shows a dialog whose content's first child is a WebView loaded with the
        // placement url.
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://web.example/page", shadowOf(page).getLastLoadedUrl());
        // No code is reported while the web dialog is open; 0 arrives only after dismiss plus a
        // looper idle.
        assertTrue(codes.isEmpty());
        web.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(0), codes);
    }

    @Test
    public void aTypeThatNamesNoLinkTypeIsReportedAsInvalid() throws Exception {
        // Registered after setUp and fetched on its own; a type string that names no link type is
        // reported as INVALID_LINK_TYPE.
        put("plc-popup", "https://popup.example", "popup");
        fetch(Arrays.asList("plc-popup"));
        show("plc-popup");
        assertEquals(Collections.singletonList(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_LINK_TYPE.getCode()), codes);
    }
}
