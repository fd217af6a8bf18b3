/*
 * Keeps the SDK's shared settings and device values in the application's private preferences file.
 * getInstance creates the one instance lazily from NXPApplicationManager, so the first call needs
 * that Application's onCreate to have run. Most members are a getter and setter over one fixed
 * key. Unset keys read as an empty string, false or 0, and writes go through apply. Some keys get
 * a per-guid or per-identifier suffix. The installation UUID is the only value written with
 * commit, and getUUID2 derives its value from it or from ANDROID_ID.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.callalin.core.android.NXPApplicationManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's common settings and device values, kept in the application's private preferences.
 */
public class NXToyCommonPreferenceController {

    /**
     * Renaming this file name would leave every saved value behind in the old file.
     */
    private static final String PREFERENCE_NAME = "NXToyCommonPreference";
    /**
     * Prefixes request identifiers, so identifier "terms" is stored under "CachedResponse_terms"
     * and can't collide with the fixed keys.
     */
    private static final String CACHED_RESPONSE_PREFIX = "CachedResponse_";

    private static NXToyCommonPreferenceController instance;

    private final Context context;
    private final SharedPreferences preferences;

    private NXToyCommonPreferenceController(Context context) {
        // The application context keeps this singleton from holding an activity.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NXToyCommonPreferenceController getInstance() {
        if (instance == null) {
            instance = new NXToyCommonPreferenceController(NXPApplicationManager.getInstance());
        }
        return instance;
    }

    private String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    private void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after already sees the value.
        preferences.edit().putString(key, value).apply();
    }

    private boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    // Device and app values

    public String getLocale() {
        // A stored "locale" value wins. Otherwise the device default is used in Locale.toString
        // form, for example "en_US".
        return getString("locale", Locale.getDefault().toString());
    }

    public String getOs() {
        return "Android";
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getUserAgent() {
        // Empty when the "http.agent" system property is unset.
        return System.getProperty("http.agent", "");
    }

    public String getCarrierName() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The service or the operator name can be missing, and both cases become an empty string.
        String name = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public String getAppVersionCode() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The long version code carries versionCodeMajor in its upper 32 bits. Any failure
            // here gives an empty string.
            return String.valueOf(info.getLongVersionCode());
        } catch (Exception e) {
            return "";
        }
    }

    public String getAppId() {
        // Falls back to the package name until setAppId stores another id.
        return getString("appId", context.getPackageName());
    }

    public void setAppId(String appId) {
        put("appId", appId);
    }

    /** No advertising service runs here: empty unless one was stored. */
    public String getAdvertisingId() {
        return getString("advertisingId", "");
    }

    /** A random id made once for this installation. */
    public synchronized String getUUID() {
        // Synchronized so two threads can't each create a different id. commit writes it
        // synchronously, so the id is on disk before it is returned.
        String uuid = getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    /** The device's id (ANDROID_ID) as a UUID, the installation's UUID where the device gives none. */
    public String getUUID2() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // nameUUIDFromBytes makes a name-based (version 3) UUID, so the same ANDROID_ID always
        // yields the same string. A null or empty ANDROID_ID uses the installation UUID instead.
        return androidId == null || androidId.isEmpty() ? getUUID()
                : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String getUuid2() {
        // Another name for getUUID2 that gives the same value.
        return getUUID2();
    }

    public String getMCC() {
        return getString("mcc", "");
    }

    public void setMCC(String mcc) {
        put("mcc", mcc);
    }

    public String getMNC() {
        return getString("mnc", "");
    }

    public void setMNC(String mnc) {
        put("mnc", mnc);
    }

    // Country

    public String getCountry() {
        return getString("country", "");
    }

    public void setCountry(String country) {
        put("country", country);
    }

    public String getInitialCountry() {
        return getString("initialCountry", "");
    }

    public void setInitialCountry(String country) {
        put("initialCountry", country);
    }

    public String getInitCountryFlag() {
        return getString("initCountryFlag", "");
    }

    public void setInitCountryFlag(String country) {
        put("initCountryFlag", country);
    }

    // Service settings from enterToy

    public int getTermsApiVer() {
        // 0 means no version has been stored yet.
        return preferences.getInt("termsApiVer", 0);
    }

    public void setTermsApiVer(int version) {
        preferences.edit().putInt("termsApiVer", version).apply();
    }

    public int getPolicyApiVer() {
        return preferences.getInt("policyApiVer", 0);
    }

    public void setPolicyApiVer(int version) {
        preferences.edit().putInt("policyApiVer", version).apply();
    }

    public void setLoginUIType(int loginUIType) {
        preferences.edit().putInt("loginUIType", loginUIType).apply();
    }

    public String getServiceTitle() {
        return getString("serviceTitle", "");
    }

    public void setServiceTitle(String title) {
        put("serviceTitle", title);
    }

    public String getServiceClientId() {
        return getString("serviceClientId", "");
    }

    public void setServiceClientId(String clientId) {
        put("serviceClientId", clientId);
    }

    public String getEveDomain() {
        return getString("eveDomain", "");
    }

    public void setEveDomain(String domain) {
        put("eveDomain", domain);
    }

    public void setEveGApi(String gApi) {
        put("eveGApi", gApi);
    }

    public String getNkMemberAccessCode() {
        return getString("nkMemberAccessCode", "");
    }

    public void setNkMemberAccessCode(String code) {
        put("nkMemberAccessCode", code);
    }

    public void setNxkATL(String nxkATL) {
        put("nxkATL", nxkATL);
    }

    public void setUserArenaRegion(String region) {
        put("userArenaRegion", region);
    }

    public void setEndingBanner(String endingBannerJson) {
        put("endingBanner", endingBannerJson);
    }

    public void setUseMemberships(String membershipsJson) {
        put("useMemberships", membershipsJson);
    }

    public boolean useTPA() {
        return getBoolean("useTPA");
    }

    public void setUseTPA(boolean use) {
        put("useTPA", use);
    }

    public boolean getUseArenaCSByRegion() {
        return getBoolean("useArenaCSByRegion");
    }

    public void setUseArenaCSByRegion(boolean use) {
        put("useArenaCSByRegion", use);
    }

    public void setUseBanDialog(boolean use) {
        put("useBanDialog", use);
    }

    public void setUseGamania(boolean use) {
        put("useGamania", use);
    }

    public void setUseGbArena(boolean use) {
        put("useGbArena", use);
    }

    public void setUseGbJppc(boolean use) {
        put("useGbJppc", use);
    }

    public void setUseGbKrpc(boolean use) {
        put("useGbKrpc", use);
    }

    public void setUseGbNpsn(boolean use) {
        put("useGbNpsn", use);
    }

    public void setUsePlayNow(boolean use) {
        put("usePlayNow", use);
    }

    /** The service offers the global Arena account (flag from enterToy). */
    public boolean isAvailableGbArenaEnvironment() {
        // Reads the same key that setUseGbArena writes, so the value is whatever enterToy last
        // reported, and false before that.
        return getBoolean("useGbArena");
    }

    /** The service offers the global KRPC account (flag from enterToy). */
    public boolean isAvailableGbKrpcEnvironment() {
        return getBoolean("useGbKrpc");
    }

    // Flags kept across runs

    public boolean getExactAlarmChecked() {
        return getBoolean("exactAlarmChecked");
    }

    public void setExactAlarmChecked(boolean checked) {
        put("exactAlarmChecked", checked);
    }

    public String getKakaoOptions() {
        return getString("kakaoOptions", "");
    }

    public void setKakaoOptions(String optionsJson) {
        put("kakaoOptions", optionsJson);
    }

    public long getLastAccessCommunityId() {
        // 0 means none. After removeLastAccessCommunityId this reads 0 again.
        return preferences.getLong("lastAccessCommunityId", 0L);
    }

    public void setLastAccessCommunityId(long communityId) {
        preferences.edit().putLong("lastAccessCommunityId", communityId).apply();
    }

    public void removeLastAccessCommunityId() {
        remove("lastAccessCommunityId");
    }

    public boolean isRegionChangeAlertShown() {
        return getBoolean("regionChangeAlertShown");
    }

    public void setRegionChangeAlertShown() {
        // Only true is ever written. Removing the key brings back the false default.
        put("regionChangeAlertShown", true);
    }

    public void removeRegionChangeAlertShown() {
        remove("regionChangeAlertShown");
    }

    /** placement slug to the day (yyyyMMdd, UTC) on which "do not show today" was chosen. */
    public Map<String, String> getEventBuilderDoNotShowToday() {
        // The default "{}" parses to an empty map. Stored text "null" makes Gson return null,
        // which becomes an immutable empty map, and malformed JSON throws JsonSyntaxException.
        Map<String, String> map = new Gson().fromJson(getString("eventBuilderDoNotShowToday", "{}"),
                new TypeToken<Map<String, String>>() {}.getType());
        return map == null ? Collections.emptyMap() : map;
    }

    public void setEventBuilderDoNotShowToday(String json) {
        put("eventBuilderDoNotShowToday", json);
    }

    public int getPurchaseHistories(String guid) {
        // The key is per guid: guid "g1" uses "purchaseHistories_g1", and 0 means no count has
        // been stored.
        return preferences.getInt("purchaseHistories_" + guid, 0);
    }

    public void setPurchaseHistories(String guid, int count) {
        preferences.edit().putInt("purchaseHistories_" + guid, count).apply();
    }

    public void setPhoneNumberFlag(String guid, boolean hasPhoneNumber) {
        // The "phoneNumberFlag_" prefix must match the one removePhoneNumberFlag searches for.
        put("phoneNumberFlag_" + guid, hasPhoneNumber);
    }

    /** Drops every guid's phone number flag. */
    public void removePhoneNumberFlag() {
        SharedPreferences.Editor editor = preferences.edit();
        // Walks a snapshot of all keys and gathers every matching removal into one editor, so all
        // flags vanish in a single apply.
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith("phoneNumberFlag_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public boolean getIsInitializedHasPhoneNumberFlag() {
        return getBoolean("isInitializedHasPhoneNumberFlag");
    }

    public void setIsInitializedHasPhoneNumberFlag() {
        put("isInitializedHasPhoneNumberFlag", true);
    }

    public String getCacheEnterToyResultJsonString() {
        // An empty string means no enterToy result has been cached.
        return getString("cacheEnterToyResultJsonString", "");
    }

    public void setCacheEnterToyResultJsonString(String json) {
        put("cacheEnterToyResultJsonString", json);
    }

    public void removeCacheEnterToyResultJsonString() {
        remove("cacheEnterToyResultJsonString");
    }

    // Response cache of the cacheable requests, by their identifier

    public String getCachedResponse(String identifier) {
        // An empty string means nothing is cached for this identifier. removeCacheResponse clears
        // the same prefixed key.
        return getString(CACHED_RESPONSE_PREFIX + identifier, "");
    }

    public void setCachedResponse(String identifier, String response) {
        put(CACHED_RESPONSE_PREFIX + identifier, response);
    }

    public void removeCacheResponse(String identifier) {
        remove(CACHED_RESPONSE_PREFIX + identifier);
    }
}
