/*
 * Keeps each periodic job in a map keyed by name, so scheduling a name again first cancels its old
 * future and only one schedule per name exists. All jobs share one single-thread executor, so
 * sender, summary, user-event and out-of-count runs never overlap, and each waits behind a slow
 * one. Periods are read when startAll or startPeriodicInfoUser schedules, so setUpConfigInfo_TEST
 * must come before them to take effect.
 */
package com.callalin.nexonanalyticssdk;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the periodic jobs on one thread: the log sender, the summary log, the input-event log and the
 * periodic user info log. The sender also runs at once when the stored logs reach sendCount.
 */
class NxScheduler {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Holds the names sender, summary, userevent and periodic. It is touched only through the
     * synchronized methods, which call the private schedule and cancel helpers.
     */
    private final Map<String, ScheduledFuture<?>> tasks = new HashMap<>();

    /**
     * In seconds, and used as both delay and period for the sender and the user-event job.
     */
    private long sendPeriod = 60;
    private long summaryPeriod = 600;
    private long periodicInfoUserPeriod = 300;
    /**
     * Threshold for an immediate send, compared with the stored count plus the log being added.
     */
    private int sendCount = 100;

    synchronized void startAll() {
        // Sets the summary start time and the log server before any job is queued.
        NxLogSummaryWorker.initalizeSummaryBeginTime();
        NxLogSendWorker.loadLogServer();
        scheduleLogSender(sendPeriod, sendPeriod, TimeUnit.SECONDS);
        schedule("summary", new NxLogSummaryWorker(), summaryPeriod, summaryPeriod, TimeUnit.SECONDS);
        schedule("userevent", new NxUserEventWorker(), sendPeriod, sendPeriod, TimeUnit.SECONDS);
        if (NxLogInfo.getInstance().isPeriodicInfoUserLogOn()) {
            startPeriodicInfoUser();
        }
    }

    synchronized void startPeriodicInfoUser() {
        // Starts at once with delay 0, then repeats every periodicInfoUserPeriod seconds. The user
        // info map is copied on each run, so later changes to it do not alter a log already
        // queued.
        schedule("periodic", () -> {
            NexonAnalytics analytics = NexonAnalytics.getInstance();
            analytics.enqueueInnerLog(analytics.makeRequestLog("NXLog_PeriodicInfoUser", 0,
                    new HashMap<>(NxLogInfo.getInstance().getPeriodicInfoUserData()), false));
        }, 0, periodicInfoUserPeriod, TimeUnit.SECONDS);
    }

    /** Sends now when the stored logs have reached the send count. */
    void executeLogSenderInOverCounter() {
        try {
            // The +1 counts the log about to be stored: with sendCount 100 and 99 stored, 99 + 1
            // >= 100 runs the sender now. This one-off run bypasses the tasks map, so
            // cancelLogSender does not stop it.
            if (NxDatabase.getInstance(NxContextManager.getInstance().getContext()).getLogCount() + 1 >= sendCount) {
                executor.execute(new NxLogSendWorker());
            }
        } catch (NxDatabaseException e) {
            new NxExceptionManager().writeException(e);
        }
    }

    synchronized void cancelLogSender() {
        cancel("sender");
    }

    synchronized void scheduleLogSender(long delay, long period, TimeUnit timeUnit) {
        // Replaces any existing sender schedule. For example, delay 0 with period 60 sends at once
        // and then every 60 units.
        schedule("sender", new NxLogSendWorker(), delay, period, timeUnit);
    }

    synchronized void cancelAll() {
        for (ScheduledFuture<?> task : tasks.values()) {
            // Passing false lets a run already in progress finish.
            task.cancel(false);
        }
        tasks.clear();
    }

    /** Test start: periods in seconds under "send_period" and "summary_period", and "send_count". */
    synchronized void setUpConfigInfo_TEST(Map<String, Integer> configInfo) {
        if (configInfo == null) {
            return;
        }
        // A missing key keeps the current value.
        if (configInfo.containsKey("send_period")) sendPeriod = configInfo.get("send_period");
        if (configInfo.containsKey("summary_period")) summaryPeriod = configInfo.get("summary_period");
        if (configInfo.containsKey("send_count")) sendCount = configInfo.get("send_count");
    }

    private void schedule(String name, Runnable job, long delay, long period, TimeUnit timeUnit) {
        cancel(name);
        // Each run is wrapped so a RuntimeException is logged instead of ending the job, because a
        // scheduleAtFixedRate task that throws gets no further runs.
        tasks.put(name, executor.scheduleAtFixedRate(() -> {
            try {
                job.run();
            } catch (RuntimeException e) {
                new NxExceptionManager().writeException(e);
            }
        }, delay, period, timeUnit));
    }

    private void cancel(String name) {
        // An unknown name finds nothing and is ignored.
        ScheduledFuture<?> task = tasks.remove(name);
        if (task != null) {
            task.cancel(false);
        }
    }
}
