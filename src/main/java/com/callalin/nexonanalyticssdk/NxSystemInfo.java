/*
 * Collects app, device, memory, storage and network facts in a single enum instance and caches
 * each one as a string or int field, which the getters and fill methods read back. initialize
 * stores the context, records the emulator type from NxEmulatorInfo, and loads device and app
 * details once. loadDynamicSystemInfo refreshes connectivity, memory and storage and can be called
 * again and again. Connectivity and memory loading read the stored context, so they return false
 * until initialize or setApplicationContext has run. fillAppInfo and fillDeviceInfo copy the
 * cached fields into a caller's request map, giving null strings and a version code of 0 for
 * anything not yet loaded.
 */
package com.callalin.nexonanalyticssdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;
import java.util.Map;

public enum NxSystemInfo {
    INSTANCE;

    public static NxSystemInfo getInstance() {
        return INSTANCE;
    }

    public static final String META_KEY_SYSTEMSNAPSHOT_ON = "com.callalin.platform.AnalyticsSystemSnapshotOn";

    public static final String KEY_SYSTEM_TYPE = "NXLog_SystemSnapshotM";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_APP_VERSION_CODE = "app_version_code";
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_APPSTATE = "appstate";
    public static final String KEY_APP_LOCALE = "app_locale";
    public static final String KEY_COUNTRY_NAME = "country_name";
    public static final String KEY_USAGE_MEMORY = "usage_memory";
    public static final String KEY_TOTAL_MEMORY = "total_memory";
    public static final String KEY_FREE_MEMORY = "free_memory";
    public static final String KEY_TOTAL_STORAGE = "total_storage";
    public static final String KEY_USAGE_STORAGE = "usage_storage";
    public static final String KEY_FREE_STORAGE = "free_storage";
    public static final String KEY_NETWORK_TYPE = "network_type";
    public static final String KEY_EMULATOR_TYPE = "appplayertype";

    public static final String KEY_OS_NAME = "os_name";
    public static final String KEY_OS_PLATFORM = "os_platform";
    public static final String KEY_DEVICE_NAME = "device_name";

    public static final String KEY_SYSTEM_INFO_EXTRA = "extras";

    public static final String VALUE_NETWORK_TYPE_WIFI_CONNECT = "wifi";
    public static final String VALUE_NETWORK_TYPE_MOBILE_CONNECT = "mobile";
    public static final String VALUE_NETWORK_TYPE_NOT_CONNECT = "not";

    /**
     * Set by initialize or setApplicationContext. loadMemoryInfo and loadConnectState return false
     * while it is null.
     */
    private Context applicationContext = null;

    private String versionName;
    private int versionCode;


    /**
     * Values set by a caller survive loadAppInfo, which fills appLocale and countryName from
     * Locale.getDefault() only when they are null or empty. For example, a value passed earlier to
     * setAppLocale is kept.
     */
    private String appLocale;
    private String countryName;

    private String emulatorType;

    /**
     * Whole megabytes with an "MB" suffix, such as "3584MB". Each loadDynamicSystemInfo run
     * rewrites them.
     */
    private String totalMem;
    private String usageMem;
    private String freeMem;
    private String totalStorage;
    private String usageStorage;
    private String freeStorage;

    private String networkType;

    private String osName;
    private String osPlatform;
    private String deviceName;

    private boolean systemsnapshotOn;

    private NxSystemInfo() {
    }

    /**
     * Uses the label resource when labelRes is non-zero, otherwise the literal nonLocalizedLabel,
     * or the package name when that is unset too.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        if (stringId == 0 && applicationInfo.nonLocalizedLabel == null) return applicationInfo.packageName;
        // This line runs only after the guard above, so nonLocalizedLabel is non-null whenever
        // stringId is 0.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Returns "unknown" only when the package lookup fails. A package with no versionName still
     * yields null.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        if(info == null) {
            return "unknown";
        } else {
            return info.versionName;
        }
    }

    /**
     * Looks up this app's own package with no extra flags. A NameNotFoundException is logged and
     * turned into null, and each caller here checks for that null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            NxLogcat.e("getPackageInfo NameNotFoundException : " + e.getMessage());
        }
        return packageInfo;
    }

    /**
     * Stores the context first, so that later loadDynamicSystemInfo calls, which read
     * applicationContext, can work. Emulator, device and app details are loaded here once, and
     * loadDynamicSystemInfo does not refresh them.
     */
    public void initialize(Context context) {
        applicationContext = context;

        emulatorType = NxEmulatorInfo.getInstance().detectEmulator();
        NxLogcat.i("Emulator Type : " + emulatorType);

        loadDeviceInfo();
        loadAppInfo(context);
    }

    /**
     * Returns false for a null context or a failed package lookup, and then leaves version, locale
     * and country unchanged. Otherwise it overwrites the version name and code on every call.
     */
    public boolean loadAppInfo(Context context) {
        if(context == null) return false;

        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) return false;

        this.versionName = packageInfo.versionName;
        this.versionCode = packageInfo.versionCode;

        NxLogcat.i("app_version :" + versionName + ", app_version_code:" + versionCode);

        if ((appLocale == null) || appLocale.isEmpty()) {
            NxLogcat.i("App Locale is Using Default Value!");
            appLocale = Locale.getDefault().toString();
        }

        if ((countryName == null) || countryName.isEmpty()) {
            NxLogcat.i("Country Name is Using Default Value!");
            countryName = Locale.getDefault().getCountry();
        }

        NxLogcat.i("app_locale:" + appLocale + ", country_name:" + countryName);

        return true;
    }

    public void loadDeviceInfo() {
        // Joins a fixed "Android " prefix to the release string, so release "14" gives "Android
        // 14".
        osName =  "Android "+ Build.VERSION.RELEASE;
        osPlatform = "android";
        deviceName = android.os.Build.MODEL;

        NxLogcat.i("OS name :"+ osName + ", OS Platform : " + osPlatform + ", Device Model : " + deviceName);
    }

    /**
     * One try block covers all three loads. If an exception is thrown in an earlier step, the
     * later steps are skipped and keep their previous values.
     */
    public void loadDynamicSystemInfo() {
        try {
            loadConnectState();
            loadMemoryInfo();
            loadStorageInfo();
        } catch (Exception e){
            NxLogcat.e("loadConnectState Exception : " + e.toString());
        }

    }

    /**
     * Reads system-wide memory figures, not figures for this process. The used amount is total
     * minus available.
     */
    public synchronized boolean loadMemoryInfo() {
        if (applicationContext == null) return false;

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);

        //Byte To MByte
        totalMem = (memoryInfo.totalMem / 1048576L) + "MB";
        freeMem = (memoryInfo.availMem / 1048576L) + "MB";
        // Each figure is divided with integer division on its own. For example, totalMem
        // 4,000,000,000 and availMem 1,500,000,000 give "3814MB" total, "1430MB" free and "2384MB"
        // used.
        usageMem = ((memoryInfo.totalMem - memoryInfo.availMem) / 1048576L) + "MB";

        return true;
    }

    /**
     * A failed StatFs read returns -1 bytes, which truncates to "0MB". Used is still computed as
     * total minus free, so a failure on either side shows up in usageStorage. Returns true in
     * every case.
     */
    public synchronized boolean loadStorageInfo() {

        long totalMemory = loadTotalStorage();
        long remainMemory = loadFreeStorage();
        long usedMemory = totalMemory - remainMemory;

        //Byte To MByte
        totalStorage = (totalMemory / 1048576L) + "MB";
        freeStorage = (remainMemory / 1048576L) + "MB";
        usageStorage = (usedMemory / 1048576L) + "MB";

        return true;
    }

    // 외부 저장소가 마운트되어 있는지 여부를 return 합니다.
    private boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * From Android Q onward this always measures the data directory. Before Q it uses the external
     * storage directory when that is mounted, and otherwise falls back to the data directory.
     */
    private File getAvailableStorageFile() {
        File path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path =  Environment.getDataDirectory();
        } else {
            if (externalMemoryAvailable()) {
                path = Environment.getExternalStorageDirectory();
            } else {
                path = Environment.getDataDirectory();
            }
        }
        return path;
    }

    /**
     * JellyBeanMR2 이상 부터 StatFs.getAvailableBytes(), getTotalBytes()과 같이 long을 return 하는 메소드가 지원됨
     */

    @SuppressWarnings("ObsoleteSdkInt")
    private long loadFreeStorage() {
        // ROM 여부를 체크하고 File의 Path를 얻습니다.
        File path = getAvailableStorageFile();

        // StatFs throws IllegalArgumentException for a path it cannot stat. That is logged and
        // reported as -1.
        StatFs stat;
        try {
            stat = new StatFs(path.getPath());
        } catch(IllegalArgumentException e) {
            NxLogcat.e("LoadFreeStorage Exception : " + e.toString());
            return -1;
        }


        long blockSize;
        long availableBlocks;

        if (Build.VERSION.SDK_INT < 18) {
            //noinspection deprecation
            blockSize = stat.getBlockSize();
            //noinspection deprecation
            availableBlocks = stat.getAvailableBlocks();
        } else {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }

        // Counts only blocks available to the app. For example, 4096-byte blocks times 1,000,000
        // available blocks gives 4,096,000,000 bytes.
        return blockSize * availableBlocks;
    }

    @SuppressWarnings("ObsoleteSdkInt")
    private long loadTotalStorage() {
        // ROM 여부를 체크하고 File의 Path를 얻습니다.
        File path = getAvailableStorageFile();

        StatFs stat;
        try {
            stat = new StatFs(path.getPath());
        } catch(IllegalArgumentException e) {
            NxLogcat.e("LoadTotalStorage Exception : " + e.toString());
            return -1;
        }


        long blockSize;
        long totalBlocks;

        if (Build.VERSION.SDK_INT < 18) {
            //noinspection deprecation
            blockSize = stat.getBlockSize();
            //noinspection deprecation
            totalBlocks = stat.getBlockCount();
        } else {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        }

        // Uses the same path choice and failure value as loadFreeStorage but counts every block.
        // Each of the two methods resolves the path on its own.
        return blockSize * totalBlocks;
    }

    /**
     * Scans every known network and ORs the connected flag for each type, so one connected Wi-Fi
     * network is enough even if another Wi-Fi entry is down. Above Lollipop it goes through
     * Network handles and skips those whose info is null. At Lollipop and below it uses the older
     * NetworkInfo array.
     */
    public synchronized boolean loadConnectState() {

        if(applicationContext == null) {
            NxLogcat.i("loadConnectState(), application Context is null!");
            return false;
        }

        boolean wifiState = false;
        boolean mobileState = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            for(Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if(networkInfo == null) continue;
                if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    wifiState |= networkInfo.isConnected();
                }

                if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    mobileState |= networkInfo.isConnected();
                }
            }
        } else {
            for(NetworkInfo netInfo : connectivityManager.getAllNetworkInfo()) {
                if(netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    wifiState |= netInfo.isConnected();
                }

                if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    mobileState |= netInfo.isConnected();
                }
            }
        }

        // When both are connected, Wi-Fi wins over mobile. Connected networks of any other type,
        // such as Ethernet, leave the result at "not".
        networkType = VALUE_NETWORK_TYPE_NOT_CONNECT;

        if(wifiState) {
            networkType = VALUE_NETWORK_TYPE_WIFI_CONNECT;
        } else if(!wifiState && mobileState) {
            networkType = VALUE_NETWORK_TYPE_MOBILE_CONNECT;
        }

        return true;
    }

    /**
     * Writes into the caller's map and returns that same map, so calls can be chained. The values
     * are whatever the last loadAppInfo call or setter left.
     */
    public Map<String, Object> fillAppInfo(Map<String, Object> requestMap) {

        requestMap.put(KEY_APP_VERSION, versionName);
        requestMap.put(KEY_APP_VERSION_CODE, versionCode);
        requestMap.put(KEY_APP_LOCALE, appLocale);
        requestMap.put(KEY_COUNTRY_NAME, countryName);

        return requestMap;
    }

    /**
     * Same pattern as fillAppInfo. The fields stay null until loadDeviceInfo has run.
     */
    public Map<String, Object> fillDeviceInfo(Map<String, Object> requestMap) {

        requestMap.put(KEY_OS_NAME, osName);
        requestMap.put(KEY_OS_PLATFORM, osPlatform);
        requestMap.put(KEY_DEVICE_NAME, deviceName);

        return requestMap;
    }

    public String getTotalMem() {return totalMem;}

    public String getUsageMem() {return usageMem;}

    public String getFreeMem() {return freeMem;}

    public String getTotalStorage() {return totalStorage;}

    public String getUsageStorage() {return usageStorage;}

    public String getFreeStorage() { return freeStorage; }

    public String getNetworkType() { return networkType; }

    public String getOsName() { return osName; }

    public String getOsPlatform() { return osPlatform; }

    public String getDeviceName() { return deviceName; }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getAppLocale() {
        return appLocale;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * The new value appears in the next fillAppInfo. A null or empty value is replaced by the
     * default locale on the next loadAppInfo.
     */
    public void setAppLocale(String locale) { this.appLocale = locale; };

    public void setCountryName(String country) { this.countryName = country; };

    public boolean isSystemsnapshotOn() {
        return systemsnapshotOn;
    }

    public void setSystemsnapshotOn(boolean systemsnapshotOn) {
        this.systemsnapshotOn = systemsnapshotOn;
    }

     public String getEmulatorType() {
        return emulatorType;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Lets memory and connectivity loading work without initialize, but leaves the device, app and
     * emulator fields unset.
     */
    public void setApplicationContext(Context context) {
        this.applicationContext = context;
    }
}
