/*
 * Robolectric test that registers a browser activity for http and https VIEW intents plus a custom
 * tabs connection service in the same package. It then opens a URL through NXPCustomTabs and
 * checks which package and URL the started intent names. Finally it routes a canceled activity
 * result through NPAccount and checks that the callback reported error code 0.
 */
package kr.co.callalin.toy.android.ui.board;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.browser.customtabs.CustomTabsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;

@RunWith(RobolectricTestRunner.class)
public class NXPCustomTabsTest {
    @Test
    public void opensTheUrlInTheCustomTabBrowserAndReportsTheReturn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        // The activity and its intent filter make the package a browser for http and https links.
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, filter);
        ComponentName tabs = new ComponentName("org.example.browser", "org.example.browser.Tabs");
        // The custom tabs connection service marks that same package as supporting custom tabs.
        packages.addServiceIfNotPresent(tabs);
        packages.addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));

        List<Integer> results = new ArrayList<>();
        NXPCustomTabs.getInstance().showCustomTab(activity, "example.org/event", result -> results.add(result.errorCode));

        // Throws if no activity was started for a result.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("org.example.browser", started.getPackage());
        assertEquals("https://example.org/event", started.getDataString());
        // The return from the tab arrives as an activity result handed to NPAccount with request
        // code 50425; even a RESULT_CANCELED return yields errorCode 0 in the callback.
        NPAccount.getInstance(activity).onActivityResult(activity, 50425, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(0), results);
    }
}
