package kr.co.callalin.npaccount.stats.analytics.core;

import kr.co.callalin.npaccount.stats.analytics.util.NPALogger;

/** The state of the log store: a database failure stops its scheduler with a reason code. */
public class NPALogManager {
    private static final NPALogManager INSTANCE = new NPALogManager();
    private volatile Integer stopCode;

    public static NPALogManager getInstance() { return INSTANCE; }

    public void stopScheduler(int code) {
        stopCode = code;
        NPALogger.e("Scheduler stopped, code : " + code);
    }

    /** The code the scheduler was stopped with, or null while it runs. */
    public Integer getStopCode() { return stopCode; }
}
