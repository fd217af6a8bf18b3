/*
 * Tests console web sign-in through a Custom Tab against GameServerStandIn. setUp registers a
 * browser that handles http VIEW intents and offers the Custom Tabs service, so the selector can
 * open its page in a tab. signInOnThePage shows the selector, takes the activity it started for a
 * result and builds NUIConsoleLoginActivity from that intent. It then either delivers the page's
 * redirect as a new intent or just pauses and resumes the screen. Finally it hands the screen's
 * result to NPActivityResultManager and waits for the login result.
 */
package com.callalin.platform.ui.auth.loginselector.web;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegateImpl;
import com.callalin.server.GameServerStandIn;
import com.callalin.server.PlatformAuthEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

/** Console (PSN/Xbox/Steam/Nintendo) web sign-in through a Custom Tab against the InSign and toy server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NUIConsoleWebLoginSelectorTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        GameServerStandIn.start();
        // a browser that offers Custom Tabs
        ShadowPackageManager packageManager = Shadows.shadowOf(activity.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        packageManager.addIntentFilterForActivity(browser, view);
        ComponentName tabs = new ComponentName("org.example.browser", "org.example.browser.CustomTabs");
        packageManager.addServiceIfNotPresent(tabs);
        // A service answering this action is what marks the browser as offering Custom Tabs.
        packageManager.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
    }

    /** Shows the sign-in page as the browser would, and hands its redirect back through the login screen. */
    private ToyLoginResult signInOnThePage(boolean followRedirect) throws Exception {
        AtomicReference<ToyLoginResult> result = new AtomicReference<>();
        new NUIConsoleWebLoginSelector().show(activity, NUILoginViewDelegateImpl.INSTANCE, () -> null, r -> {
            result.set(r);
            return null;
        });
        // The selector starts the login screen for a result; its intent carries the page address
        // under "TargetURL".
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<NUIConsoleLoginActivity> screen = Robolectric.buildActivity(NUIConsoleLoginActivity.class, started.intent).setup();
        if (followRedirect) {
            // The page is fetched without following redirects, so its Location header, the
            // redirect back to the app, can be read.
            HttpURLConnection page = (HttpURLConnection) new URL(started.intent.getStringExtra("TargetURL")).openConnection();
            page.setInstanceFollowRedirects(false);
            // The redirect arrives as a VIEW intent through newIntent, the way a browser returns
            // to the app.
            screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
        } else {
            // Pausing and resuming without a redirect acts as the user coming back from the page
            // without signing in.
            screen.pause().resume();
        }
        ShadowActivity shadow = Shadows.shadowOf(screen.get());
        // The screen's result is passed on by hand with the original request code, which completes
        // the selector's callback.
        NPActivityResultManager.getInstance().onActivityResult(started.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        return await(result);
    }

    @Test
    public void aSteamSignInOnThePageEndsInAStoredSession() throws Exception {
        // The server signs the page's user in as Steam user st-9, so the session type must be
        // Steam.
        PlatformAuthEndpoints.CONSOLE_USER = new String[]{"steam", "st-9"};
        ToyLoginResult result = signInOnThePage(true);
        assertEquals(0, result.errorCode);
        assertEquals(NXToyLoginType.LoginTypeSteam.getValue(), NXToySessionManager.getInstance().getValidSession().getType());
        assertEquals(result.result.guid, NXToySessionManager.getInstance().getValidSession().getUserId());
    }

    @Test
    public void leavingThePageIsACancel() throws Exception {
        // Leaving the page without a redirect ends in AuthErrorCode.UserCancel.
        assertEquals(kr.co.callalin.npaccount.auth.AuthErrorCode.UserCancel.value, signInOnThePage(false).errorCode);
    }
}
