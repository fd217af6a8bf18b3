/*
 * Holds the application's SDK settings, read once from the manifest meta-data into a Bundle. It
 * also resolves each server's base URL. getInstance creates the object on first use and
 * initializes it from the NXPApplicationManager instance. The first call therefore needs that
 * Application's onCreate to have run, or initialize gets null. Some getters pass the Bundle to
 * NXPApplicationInfoUtilKt, which owns their key names and defaults. The others read a fixed key
 * here and fall back to false or an empty string. Server URLs come from the override when one is
 * set, otherwise from the per-server URL classes or fixed hosts.
 */
package com.callalin.core.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.callalin.core.requestpostman.request.NXPArenaPageServerURL;
import com.callalin.core.requestpostman.request.NXPBoltServerURL;
import com.callalin.core.requestpostman.request.NXPCommunityServerURL;
import com.callalin.core.requestpostman.request.NXPMailboxServerURL;
import com.callalin.core.requestpostman.request.NXPNexonJapanPageServerURL;
import com.callalin.core.requestpostman.request.NXPPageServerURL;
import com.callalin.core.requestpostman.request.NXPPushServerURL;
import com.callalin.core.requestpostman.request.NXPStoreServerURL;
import com.callalin.core.requestpostman.request.NXPWebShopServerURL;
import com.callalin.core_ktx.localization.NXPStringResourceReader;

import com.callalin.core_ktx.core.utils.NXPApplicationInfoUtilKt;

/**
 * The application's SDK settings, read from the manifest's meta-data, and the servers' base URLs.
 * <p>
 * Server URLs: setting the meta-data or system property {@value #SERVER_URL_OVERRIDE} (e.g.
 * "http://127.0.0.1:8080") points every server at that address, each under its own first path segment
 * (".../Bolt", ".../Store", ...).
 */
public class NXPApplicationConfigManager implements NXPApplicationConfigInterface {

    /**
     * One key for two sources: a JVM system property, and the meta-data entry of the same name
     * used when the property is missing.
     */
    public static final String SERVER_URL_OVERRIDE = "com.callalin.platform.ServerURLOverride";

    private static NXPApplicationConfigManager instance;

    private Context context;
    /**
     * Starts empty, so a getter called before initialize returns its default instead of failing.
     */
    private Bundle metaData = new Bundle();

    /**
     * Synchronized so that two first callers can't both create and initialize separate instances.
     */
    public static synchronized NXPApplicationConfigManager getInstance() {
        if (instance == null) {
            instance = new NXPApplicationConfigManager();
            instance.initialize(NXPApplicationManager.getInstance());
        }
        return instance;
    }

    /** With initialized, throws unless the settings were read already. */
    public static synchronized NXPApplicationConfigManager getInstance(boolean initialized) {
        // When initialized is false, this behaves exactly like getInstance().
        if (initialized && instance == null) {
            throw new IllegalStateException("NXPApplicationConfigManager is not initialized");
        }
        return getInstance();
    }

    public void initialize(Context context) {
        // Keeps the application context, so this long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        try {
            Bundle bundle = this.context.getPackageManager()
                    .getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The meta-data field is null when the manifest declares no meta-data, and the empty
            // Bundle stands in for it. Every getter can then read without a null check.
            metaData = bundle == null ? new Bundle() : bundle;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure every getter returns its default, as if the manifest declared no
            // meta-data.
            metaData = new Bundle();
        }
    }

    public String getServiceId() {
        // Key names and defaults for this getter and the nine that follow belong to
        // NXPApplicationInfoUtilKt.
        return NXPApplicationInfoUtilKt.getServiceID(metaData);
    }

    public String getClientId() {
        return NXPApplicationInfoUtilKt.getClientID(metaData);
    }

    public String getStoreType() {
        return NXPApplicationInfoUtilKt.getStoreType(metaData);
    }

    public int getNotificationIconResource() {
        return NXPApplicationInfoUtilKt.getNotificationIconResource(metaData);
    }

    public int getNotificationColor() {
        return NXPApplicationInfoUtilKt.getNotificationColor(metaData);
    }

    public String getNotificationGroupSummary() {
        return NXPApplicationInfoUtilKt.getNotificationGroupSummary(metaData);
    }

    public boolean getLogoutPopupEnabled() {
        return NXPApplicationInfoUtilKt.getLogoutPopupEnabled(metaData);
    }

    public boolean getLoginHistoryButtonRightAlignEnabled() {
        return NXPApplicationInfoUtilKt.getLoginHistoryButtonRightAlignEnabled(metaData);
    }

    public boolean getNexonEventKeysDebugMode() {
        return NXPApplicationInfoUtilKt.getNexonEventKeysDebugMode(metaData);
    }

    public boolean getNexonAccountWithdrawalEnabled() {
        return NXPApplicationInfoUtilKt.getNexonAccountWithdrawalEnabled(metaData);
    }

    public boolean getDeleteUserOnInitialize() {
        // From here on, keys are read directly. A missing key, or a value of another type, gives
        // false here and an empty string for the string getters below.
        return metaData.getBoolean("DeleteUserOnInitialize", false);
    }

    public boolean getGoogleSignInInsteadOfGcidLogin() {
        return metaData.getBoolean("GoogleSignInInsteadOfGcidLogin", false);
    }

    public String getBoaraSenderIdPrefix() {
        return metaData.getString("BoaraSenderIdPrefix", "");
    }

    public String getBeanfunClientId() {
        return metaData.getString("BeanfunClientId", "");
    }

    public String getBeanfunGameName() {
        return metaData.getString("BeanfunGameName", "");
    }

    public String getNaverOAuthClientId() {
        return metaData.getString("NaverOAuthClientId", "");
    }

    public String getNaverOAuthClientSecret() {
        return metaData.getString("NaverOAuthClientSecret", "");
    }

    public String getNaverOAuthClientName() {
        return metaData.getString("NaverOAuthClientName", "");
    }

    /** The meta-data "CompanyName", else the given string in the SDK's locale. */
    public String getCompanyName(NXPStringResourceReader stringReader, int defaultNameResId) {
        String name = metaData.getString("CompanyName", "");
        // An empty value counts as missing, so only a non-empty "CompanyName" replaces the
        // localized default.
        return name.isEmpty() ? stringReader.getString(defaultNameResId) : name;
    }

    public ServerEnvironment getServerEnvironment() {
        // Converts by constant name. Every environment name of NXPBoltServerURL must therefore
        // exist in ServerEnvironment, or valueOf throws IllegalArgumentException.
        return ServerEnvironment.valueOf(new NXPBoltServerURL().getEnvironment().name());
    }

    public String getServerURL(ServerType serverType) {
        String override = System.getProperty(SERVER_URL_OVERRIDE, metaData.getString(SERVER_URL_OVERRIDE, ""));
        if (!override.isEmpty()) {
            return override + "/" + serverType.name();
        }
        // Each call builds a new URL object, so its getUrl decides the address every time rather
        // than it being cached here.
        switch (serverType) {
            case Bolt:
                return new NXPBoltServerURL().getUrl();
            case Store:
                return new NXPStoreServerURL().getUrl();
            case Push:
                return new NXPPushServerURL().getUrl();
            case Page:
                return new NXPPageServerURL().getUrl();
            case Community:
                return new NXPCommunityServerURL().getUrl();
            case ArenaFront:
                return new NXPArenaPageServerURL().getUrl();
            case Mailbox:
                return new NXPMailboxServerURL().getUrl();
            case WebShop:
                return new NXPWebShopServerURL().getUrl();
            case NexonJapanPage:
                return new NXPNexonJapanPageServerURL().getUrl();
            // These servers have one fixed host, which ignores the override-free environment
            // choice.
            case InfaceSdkApi:
                return "https://sdk-api.gameportal.example";
            case InSign:
                return "https://insign.gameportal.example";
            case Methinks:
                return "https://methinks.gameportal.example";
            case NXLog:
                return "https://nxlog.gameportal.example";
            case Coupon:
                return "https://coupon.gameportal.example";
            // EventBuilder is the only ServerType without its own case, so it is the one that
            // lands here.
            default:
                return "https://event-builder.gameportal.example";
        }
    }
}
