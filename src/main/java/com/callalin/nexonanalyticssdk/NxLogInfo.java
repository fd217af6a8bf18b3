package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What every log of this run shares: the log key (one per start, its common info row holds the start
 * time), the start uptime that log times are counted from, the device id, and the periodic user info.
 */
public class NxLogInfo {
    private static final NxLogInfo INSTANCE = new NxLogInfo();

    private String adid = "";
    private long initUpTime;
    private long initTime;
    private long currentLogKey;
    private volatile boolean periodicInfoUserLogOn;
    private ConcurrentHashMap<String, Object> periodicInfoUserData = new ConcurrentHashMap<>();

    public static NxLogInfo getInstance() { return INSTANCE; }

    void loadADID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        adid = id == null ? "" : id;
    }

    /** Starts this run: the uptime and time of the start, and a log key after every stored one. */
    void loadSystemInfo() {
        initUpTime = SystemClock.elapsedRealtime();
        initTime = System.currentTimeMillis();
        try {
            currentLogKey = NxDatabase.getInstance(NxContextManager.getInstance().getContext()).getLatestLogKey() + 1;
        } catch (NxDatabaseException e) {
            new NxExceptionManager().writeException(e);
            currentLogKey = 1;
        }
    }

    String getAdid() { return adid; }
    long getInitUpTime() { return initUpTime; }
    public long getInitTime() { return initTime; }
    public long getCurrentLogKey() { return currentLogKey; }
    long getCurrentTime() { return System.currentTimeMillis(); }

    boolean isPeriodicInfoUserLogOn() { return periodicInfoUserLogOn; }
    void setPeriodicInfoUserLogOn(boolean on) { periodicInfoUserLogOn = on; }
    ConcurrentHashMap<String, Object> getPeriodicInfoUserData() { return periodicInfoUserData; }
    void setPeriodicInfoUserData(ConcurrentHashMap<String, Object> data) { periodicInfoUserData = data; }
    void putAllInfoUser(Map<String, Object> info) { periodicInfoUserData.putAll(info); }
}
