/*
 * Builds and queues the periodic SDK summary log. The database keeps a begin time for the current
 * summary window, which initalizeSummaryBeginTime seeds when none is stored. Each run pops the
 * recorded counts and stamps the window from the stored begin time to now. It then moves the
 * stored begin time to now and hands the body to NexonAnalytics as an inner log. Any database
 * error stops NxLogManager, and that run queues nothing.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.util.Map;

class NxLogSummaryWorker implements Runnable {
    /**
     * Returns true when a begin time is already stored or has just been stored. Returns false when
     * the current time reads 0 or the database fails. A stored value of 0 is treated as missing.
     */
    public static boolean initalizeSummaryBeginTime() {
        NxLogInfo logInfo = NxLogInfo.getInstance();
        Context context = NxContextManager.getInstance().getContext();
        NxDatabase db = NxDatabase.getInstance(context);

        try {
            long beginTime = db.getSummaryBeginTime();
            if (beginTime == 0) {

                beginTime = logInfo.getCurrentTime();

                if (beginTime == 0) {
                    return false;
                }

                db.insertSummaryBeginTime(beginTime);
            }
        }
        catch (NxDatabaseException e) {
            NxLogManager.getInstance().stop();

            NxExceptionManager exceptionManager = new NxExceptionManager();
            exceptionManager.writeException(e);

            return false;
        }

        return true;
    }

    public Map<String, Object> createSummaryLogBody() {
        NxLogInfo logInfo = NxLogInfo.getInstance();
        Context context = NxContextManager.getInstance().getContext();
        NxDatabase db = NxDatabase.getInstance(context);

        Map<String, Object> summarylogs;

        try {
            // create logs
            summarylogs = db.popSummaryInfo();
        }
        catch (NxDatabaseException e) {
            NxLogManager.getInstance().stop();

            NxExceptionManager exceptionManager = new NxExceptionManager();
            exceptionManager.writeException(e);

            return null;
        }

        // With no counts since the last pop, nothing is queued and the begin time is left as it
        // was. The next window then still starts at the old begin.
        if (summarylogs == null || summarylogs.isEmpty()) {

            return null;
        }

        long beginTime;
        try {
            // get current summary logging time
            beginTime = db.getSummaryBeginTime();
        }
        catch (NxDatabaseException e) {
            NxLogManager.getInstance().stop();

            NxExceptionManager exceptionManager = new NxExceptionManager();
            exceptionManager.writeException(e);

            return null;
        }
        long endTime = logInfo.getCurrentTime();

        String beginDatetime = NxUtils.convertToTimeString(beginTime);
        String endDatetime = NxUtils.convertToTimeString(endTime);

        // Moving the begin time to this run's end time makes windows adjoin. For example, a window
        // from t1 to t2 makes the next one start at t2.
        try {
            // put recent summary logging time
            db.updateSummaryBeginTime(endTime);
        }
        catch (NxDatabaseException e) {
            NxLogManager.getInstance().stop();

            NxExceptionManager exceptionManager = new NxExceptionManager();
            exceptionManager.writeException(e);

            return null;
        }

        summarylogs.put(NxLogSummaryInfos.KEY_BEGIN_DATETIME, beginDatetime);
        summarylogs.put(NxLogSummaryInfos.KEY_END_DATETIME,   endDatetime);

        summarylogs.put(NxLogSummaryInfos.KEY_LOG_SERVER_ADDRESS, NxLogSendWorker.logSendHostUri);
        summarylogs.put(NxLogSummaryInfos.KEY_LOG_SERVER_PROTOCOL, NxLogSendWorker.logProtocol);

        return summarylogs;
    }

    @Override
    public void run() {
        Map<String, Object> summarylogs = createSummaryLogBody();

        // Null covers both the empty case and a database failure.
        if (summarylogs == null) {
            return;
        }

        NexonAnalytics analytics = NexonAnalytics.getInstance();
        analytics.enqueueInnerLog(analytics.makeRequestLog(
                                                  NxLogSummaryInfos.TYPE_SDK_SUMMARY,
                                                  0,
                                                  summarylogs,
                                                  false)
        );

        NxLogcat.i("SummaryLog is Running and Enqueueing!");
    }
}
