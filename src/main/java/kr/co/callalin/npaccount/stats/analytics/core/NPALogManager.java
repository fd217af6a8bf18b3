package kr.co.callalin.npaccount.stats.analytics.core;

import com.callalin.nexonanalyticssdk.NexonAnalytics;

import kr.co.callalin.npaccount.stats.analytics.util.NPALogger;

/** The log store's sending: a new log asks for a send, and a database failure stops it with a reason code. */
public class NPALogManager {
    private static final NPALogManager INSTANCE = new NPALogManager();
    private volatile Integer stopCode;

    public static NPALogManager getInstance() { return INSTANCE; }

    public void stopScheduler(int code) {
        stopCode = code;
        NPALogger.e("Scheduler stopped, code : " + code);
    }

    /** A log was stored: the analytics SDK sends the stored logs. */
    public void notifyLogSender() {
        if (stopCode == null) {
            NexonAnalytics.getInstance().notifyLogSender();
        }
    }
}
