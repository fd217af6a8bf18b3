/*
 * Checks that the config manager reads service settings from the application's manifest meta-data
 * and builds server URLs. Tests replace the meta-data through Robolectric's package manager shadow
 * and then initialize again, because the manager reads the meta-data during initialize. A system
 * property can override the server base URL.
 */
package com.callalin.core.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NXPApplicationConfigManagerTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * The manager is a singleton shared by every test, so each test initializes it before it reads
     * values.
     */
    private final NXPApplicationConfigManager manager = NXPApplicationConfigManager.getInstance();

    @After
    public void tearDown() {
        // Clearing the override here makes later tests get the environment's URL again.
        System.clearProperty(NXPApplicationConfigManager.SERVER_URL_OVERRIDE);
    }

    private void setMetaData(Bundle metaData) {
        shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData = metaData;
        // The manager must be initialized again after the swap, because it does not pick up the
        // new bundle until then.
        manager.initialize(application);
    }

    @Test
    public void serviceIdsComeFromTheManifestsServiceKey() {
        manager.initialize(application);
        assertEquals("1000", manager.getServiceId());
        assertEquals("cGxhY2Vob2xkZXI", manager.getClientId());
    }

    @Test
    public void metaDataSettingsAreRead() {
        Bundle metaData = new Bundle();
        // The expected service id below is 1003, so the NPA_ prefix is dropped from the stored
        // value.
        metaData.putString("NPAServiceID", "NPA_1003");
        metaData.putString("com.callalin.platform.store.type", "google");
        metaData.putBoolean("EnableLogoutPopup", true);
        setMetaData(metaData);

        assertEquals("1003", manager.getServiceId());
        assertEquals("google", manager.getStoreType());
        assertEquals(true, manager.getLogoutPopupEnabled());
        // No key in this bundle sets this flag, yet it reads true.
        assertEquals(true, manager.getNexonAccountWithdrawalEnabled());
    }

    @Test
    public void serverUrlsFollowTheEnvironmentOrTheOverride() {
        assertEquals("https://m-api.gameportal.example", manager.getServerURL(NXPApplicationConfigInterface.ServerType.Bolt));
        assertEquals(NXPApplicationConfigInterface.ServerEnvironment.Live, manager.getServerEnvironment());

        System.setProperty(NXPApplicationConfigManager.SERVER_URL_OVERRIDE, "http://127.0.0.1:8080");
        // With the override set, the URL is the override plus a path for the server type, which is
        // /Store for Store.
        assertEquals("http://127.0.0.1:8080/Store", manager.getServerURL(NXPApplicationConfigInterface.ServerType.Store));
    }
}
