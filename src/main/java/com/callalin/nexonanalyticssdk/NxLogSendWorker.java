/*
 * Runs one send pass on the scheduler's thread. It reads a batch from the log database, turns each
 * log into a map of time, type flag and parsed contents, and posts the list as JSON to the server
 * address refreshed from the config. Only after a 200 does it delete the batch and update the
 * NxLogSummary counts. loadLogServer writes two static volatile fields that run reads right after
 * it, so the address is set again before each post. Database and URL errors go to
 * NxExceptionManager, and any other exception leaves run for its caller.
 */
package com.callalin.nexonanalyticssdk;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.stats.analytics.storage.NPALogModel;

/**
 * Sends the oldest stored logs to the log server as one JSON array, and deletes them once the server
 * answers 200. Logs of a failed send stay in the database for the next run.
 */
class NxLogSendWorker implements Runnable {
    /**
     * Upper bound on logs per request. Each run sends one batch, so a backlog of 250 takes three
     * runs: 100, 100, then 50.
     */
    static final int SEND_LIMIT = 100;

    /**
     * Written by loadLogServer and read by run. Volatile, so a value set on one thread is seen on
     * the scheduler thread. When parsing fails, both fields keep their earlier values.
     */
    static volatile String logSendHostUri;
    static volatile String logProtocol;

    /** Reads the log server from the server settings, so a moved server is followed. */
    static void loadLogServer() {
        try {
            URL url = new URL(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NXLog));
            logProtocol = url.getProtocol();
            logSendHostUri = url.getAuthority() + url.getPath();
        } catch (MalformedURLException e) {
            NxLogcat.e("loadLogServer : " + e.getMessage());
        }
    }

    @Override
    public void run() {
        // A stopped module (state 0) sends nothing, and its logs stay stored.
        if (!NxStateManager.getInstance().isValidModule()) {
            return;
        }
        NxDatabase db = NxDatabase.getInstance(NxContextManager.getInstance().getContext());
        try {
            List<NPALogModel> logs = db.getLogs(SEND_LIMIT);
            // An empty database ends the run with no request and no summary change.
            if (logs == null || logs.isEmpty()) {
                return;
            }
            List<Map<String, Object>> payload = new ArrayList<>();
            for (NPALogModel log : logs) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("log_time", log.getLogTime());
                // The stored form is an int flag, and only 1 becomes true.
                entry.put("nxlog", log.getIsNxLogType() == 1);
                // Contents holding JSON object or array text are sent as nested JSON; any other
                // text is sent as a string.
                entry.put("log", NxUtils.parseToMultiCollection(log.getContents()));
                payload.add(entry);
            }
            NxLogSummary summary = NxLogSummary.getInstance();
            // The try count grows before the request, so failed sends count too: three failed runs
            // of 100 logs add 300.
            summary.setSendTryLogCount(summary.getSendTryLogCount() + logs.size());

            // Reloaded on every run, so the post uses the current config entry.
            loadLogServer();
            NxResponse response = new NxRequest.Builder()
                    .url(logProtocol + "://" + logSendHostUri)
                    .post(NxUtils.GSON.toJson(payload))
                    .build()
                    .call();
            // Any code other than 200, including other 2xx codes, keeps the batch stored, so the
            // same logs are read and offered again on a later run.
            if (response == null || response.getHttpCode() != 200) {
                NxLogcat.e("Log send failed, kept for the next send : " + (response == null ? "no answer" : response.getHttpCode() + " " + response.getBody()));
                return;
            }

            // The sent logs are deleted first, then one sent entry per log is recorded in the
            // summary table under that log's type.
            db.deleteLogs(logs);
            for (NPALogModel log : logs) {
                db.insertSummaryInfo(log.getLogType(), NxLogSummaryInfos.VALUE_SUMMARY_SENT);
            }
            summary.addSendCompletedLogCount(logs.size());
            summary.setFirstSendCompletedFlag(true);
            // The remaining count is read after the delete, so it excludes this batch.
            summary.setRemainLogConunt(db.getLogCount());
        } catch (NxDatabaseException | MalformedURLException e) {
            new NxExceptionManager().writeException(e);
        }
    }
}
