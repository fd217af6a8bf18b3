/*
 * Turns requests from the message thread into stored log rows. Each log entry point checks or
 * reshapes a request body, and some first record a summary count. They then pass it to
 * enqueueCoreLog, which builds the log text and inserts it into the database. initialize must run
 * first, since it opens the database and creates the scheduler that enqueueCoreLog and
 * insertDatabaseSummaryInfo need. The single instance's scheduler, logInfo and database fields are
 * the shared state. A database failure saves the exception through NxExceptionManager and calls
 * stop.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.log.NxRequestLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Only one instance exists, reached through getInstance. Its three fields stay null until
 * initialize assigns them.
 */
class NxLogManager {
    private NxScheduler scheduler;
    private NxLogInfo logInfo;
    private NxDatabase database;

    private NxLogManager() {
    }

    private static class Singleton {
        /**
         * Created when the holder class is first loaded, which the JVM does once, under its
         * class-initialization lock.
         */
        private static final NxLogManager INSTANCE = new NxLogManager();
    }

    public static NxLogManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Takes an optional "config" map out of the body and deletes the "nxlog" database. It then
     * runs the normal initialize and passes the config, which may be null, to the scheduler that
     * initialize just created.
     */
    void initialize_TEST(NxRequestLog requestLog) {
        Context context = NxContextManager.getInstance().getContext();
        Map<String, Object> bodies = requestLog.getNxLogBody();
        Map<String, Integer> configInfo = null;

        if (bodies != null && bodies.containsKey("config")) {
            // Removing the entry, rather than only reading it, keeps the config out of the body
            // that initialize then stores as its first log.
            configInfo = (Map<String, Integer>)bodies.remove("config");
            NxLogcat.i("Custom Initialize, Configuration info : " + configInfo);
        }

        context.deleteDatabase("nxlog");

        initialize(requestLog);
        scheduler.setUpConfigInfo_TEST(configInfo);
    }

    /**
     * Assigns the database, system info, a new scheduler and logInfo (with ADID and system info
     * loaded) in that order. It then enqueues the request itself as the first log.
     */
    void initialize(NxRequestLog requestLog) {
        NxLogcat.d("LogManager init!");

        Context context = NxContextManager.getInstance().getContext();
        database = NxDatabase.getInstance(context);

        NxSystemInfo.getInstance().initialize(context);
        scheduler = new NxScheduler();
        logInfo = NxLogInfo.getInstance();
        logInfo.loadADID(context);
        logInfo.loadSystemInfo();

        // enqueueCoreLog reads logInfo, scheduler and database, so this call has to follow the
        // assignments above.
        boolean isEnqueued = enqueueCoreLog(requestLog.getCreateUpTime(),
                                            requestLog.getTypeName(),
                                            requestLog.getNxLogBody(),
                                            requestLog.isNxlogType());
        NxLogcat.d("enqueue success : " + isEnqueued);

        // If the first log could not be stored (module invalid or a database error), the crash
        // dumps and the display metadata load are skipped.
        if (isEnqueued == false) {
            return;
        }

        enqueueExceptionLog();
        NxUserEventWorker.loadDisplayMetaInfo(null,
                                              context.getApplicationContext(),
                                              null
                                              );
        NxLogcat.i("Initialize Completed!");
    }

    void startScheduler() {
        // Does nothing until initialize has created the scheduler.
        if (scheduler == null) {
            return;
        }

        scheduler.startAll();
    }

    /**
     * Reads saved crash dumps and queues them as one NXLog_Exception log whose body is
     * {"crashdumps": list}. A null read queues nothing.
     */
    void enqueueExceptionLog() {
        NxExceptionManager exceptionManager = new NxExceptionManager();

        List<Map<String, Object>> dumps = exceptionManager.readException();
        if (dumps == null) {
            return;
        }

        Map<String, Object> bodies = new HashMap<>();
        bodies.put("crashdumps", dumps);

        // Stamped with the current elapsedRealtime, so its stored delta is the time since
        // logInfo's init uptime.
        enqueueCoreLog(SystemClock.elapsedRealtime(), "NXLog_Exception", bodies, false);
    }

    //----------------------------------------------------------------------------------------------
    // [ REQUEST_STABILITY_LOG ] message call
    //----------------------------------------------------------------------------------------------
    void enqueueStabilityLog(NxRequestLog requestLog) {

        int summaryType = requestLog.getSummaryType();
        // A request marked VALUE_SUMMARY_FAILED is dropped before it is counted or stored.
        if (summaryType == NxLogSummaryInfos.VALUE_SUMMARY_FAILED) {
            return;
        }

        // Stability logs are counted under the fixed key "stability" instead of their type name.
        // If the count fails, the log itself is not queued.
        if (insertDatabaseSummaryInfo("stability", summaryType) == false) {
            return;
        }

        enqueueCoreLog(requestLog.getCreateUpTime(), requestLog.getTypeName(), requestLog.getNxLogBody(),
                       requestLog.isNxlogType());
    }
    //----------------------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------------------
    // [ REQUEST_LOG ] message call
    //----------------------------------------------------------------------------------------------
    void enqueueLog(NxRequestLog requestLog) {
        String typeName = requestLog.getTypeName();
        int summaryType = requestLog.getSummaryType();

        if (summaryType == NxLogSummaryInfos.VALUE_SUMMARY_FAILED) {
            return;
        }

        if (insertDatabaseSummaryInfo(typeName, summaryType) == false) {
            return;
        }

        // For funnel logs, the stage name is stored in its own table before the log is queued. If
        // that insert fails, the module stops and the log is dropped.
        if (typeName.equals("Mobile_Funnel")) {
            NxSystemInfo systemInfo = NxSystemInfo.getInstance();
            Map<String, Object> requestBody = requestLog.getNxLogBody();
            // The filled map is used here only to read "funnelstagename". The log queued below is
            // built from requestLog.getNxLogBody() again.
            requestBody = systemInfo.fillAppInfo(requestBody);
            requestBody = systemInfo.fillDeviceInfo(requestBody);
            String funnelName = (String)requestBody.get("funnelstagename");
            try {
                database.insertFunnelName(funnelName);
            } catch (NxDatabaseException e) {
                stop();
                new NxExceptionManager().writeException(e);
                return;
            }
        }

        enqueueCoreLog(requestLog.getCreateUpTime(), typeName, requestLog.getNxLogBody(),
                       requestLog.isNxlogType());
    }
    //----------------------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------------------
    // [ REQUEST_SYSTEM_LOG ] message call
    //----------------------------------------------------------------------------------------------
    void enqueueSystemInfoLog(NxRequestLog requestLog) {
        Map<String, Object> bodies = requestLog.getNxLogBody();
        // A request without a body is ignored.
        if (bodies == null) {
            return;
        }

        Object extrasObject = bodies.get("extras");
        // An empty "extras" string removes the key. Any other string is replaced by the collection
        // NxUtils.parseToMultiCollection builds from it. Non-string values are left as they are.
        if (extrasObject instanceof String) {
            String extra = (String)extrasObject;
            if (extra.isEmpty()) {
                bodies.remove("extras");
            }
            else {
                extrasObject = NxUtils.parseToMultiCollection(extra);
                bodies.put("extras", extrasObject);
                NxLogcat.i("Parsed Data : " + extrasObject);
            }
        }

        NxLogCreator logCreator = new NxLogCreator(NxLogInfo.getInstance());

        NxSystemInfo systemInfo = NxSystemInfo.getInstance();
        systemInfo.setApplicationContext(NxContextManager.getInstance().getContext());
        // Dynamic system info is reloaded against the current context on every call, before
        // fillSystemLogBody adds it to the body.
        systemInfo.loadDynamicSystemInfo();

        logCreator.fillSystemLogBody(bodies, systemInfo);

        enqueueCoreLog(requestLog.getCreateUpTime(), requestLog.getTypeName(), bodies,
                       requestLog.isNxlogType());
    }
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------
    // [ REQUEST_PERIODIC_LOG ] message call
    //----------------------------------------------------------------------------------------------
    void startPeriodicInfoUser(NxRequestLog requestLog) {
        // Expects a non-null body, because keySet is called on it directly.
        Map<String, Object> info = requestLog.getNxLogBody();

        Set<String> keyset = info.keySet();
        String key;
        Object value;
        for (String s : keyset) {
            key = s;
            value = info.get(key);
            if (value instanceof String) {
                String temp = (String)value;

                // Each non-empty string value is replaced in the same map by its parsed
                // collection. Empty strings stay as they are, unlike an empty "extras" in
                // enqueueSystemInfoLog.
                if (temp.isEmpty() == false) {
                    value = NxUtils.parseToMultiCollection(temp);
                    info.put(key, value);
                    NxLogcat.i("assign Value Key : "+key+", Value : "+value);
                }
            }
        }

        // The first call stores a ConcurrentHashMap copy, turns the flag on and starts the
        // periodic task. Later calls only merge their entries through putAllInfoUser. If the first
        // call comes before initialize, the flag is set but no task is started here.
        if (NxLogInfo.getInstance().isPeriodicInfoUserLogOn()) {
            NxLogInfo.getInstance().putAllInfoUser(info);
        }
        else {
            NxLogInfo.getInstance().setPeriodicInfoUserData(
                    new ConcurrentHashMap<String, Object>(info));

            NxLogInfo.getInstance().setPeriodicInfoUserLogOn(true);

            if (scheduler != null) {
                scheduler.startPeriodicInfoUser();
            }
        }
    }
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------
    // [ REQUEST_INNER_LOG ] message call
    //----------------------------------------------------------------------------------------------
    void enqueueInnerLog(NxRequestLog requestLog) {
        // Inner logs, such as the summary log from NxLogSummaryWorker, skip summary counting and
        // go straight to enqueueCoreLog.
        if (NxStateManager.getInstance().isValidModule() == false) {
            return;
        }

        enqueueCoreLog(requestLog.getCreateUpTime(), requestLog.getTypeName(),
                       requestLog.getNxLogBody(), requestLog.isNxlogType());
    }
    //----------------------------------------------------------------------------------------------


    synchronized boolean enqueueCoreLog(long createUpTime, String typeName, Object requestBody, boolean isNxLog) {
        // Returns false without building or storing anything when the module is not valid.
        if (NxStateManager.getInstance().isValidModule() == false) {
            return false;
        }

        NxLogCreator logCreator = new NxLogCreator(logInfo);
        logCreator.createHeaderLog();
        logCreator.addBodyLog(typeName, requestBody);
        // The uptime stamp of the request minus the uptime recorded at init. For example, a
        // request created at 125000 ms with init at 120000 ms gives a deltaTime of 5000.
        long deltaTime = createUpTime - logInfo.getInitUpTime();

        try {
            // Without a scheduler or database the log already built above is discarded and false
            // is returned.
            if (scheduler == null) {
                NxLogcat.e("EnqueueCoreLog(), Scheduler is Null!");
                return false;
            }

            if (database == null) {
                NxLogcat.e("EnqueueCoreLog(), Database is Null!");
                return false;
            }

            scheduler.executeLogSenderInOverCounter();

            database.insertLog(logCreator.toString(),
                               logInfo.getCurrentLogKey(),
                               deltaTime,
                               typeName,
                               isNxLog
            );

            return true;
        }  catch (NxDatabaseException e) {
            NxExceptionManager exceptionManager = new NxExceptionManager();
            exceptionManager.writeException(e);
            stop();
            NxLogcat.i("Exception in EnqueueCoreLog, exception : " + e.toString());
            return false;
        }

    }

    /**
     * Counts one request of summaryType under typeName. Returns false, and its callers then drop
     * the log, in three cases: the module is invalid, initialize has not opened the database, or
     * the insert fails. The last case also stops the module.
     */
    boolean insertDatabaseSummaryInfo(String typeName, int summaryType) {
        if (NxStateManager.getInstance().isValidModule() == false) {
            return false;
        }

        if (database == null) {
            NxLogcat.e("insertDatabaseSummaryInfo(), Database is Null!");
            return false;
        }

        try {
            database.insertSummaryInfo(typeName, summaryType);
            return true;
        } catch (NxDatabaseException e) {
            stop();

            NxExceptionManager exceptionManager = new NxExceptionManager();
            exceptionManager.writeException(e);

            return false;
        }
    }

    //----------------------------------------------------------------------------------------------
    // [ REQUEST_SET_PERIOD ] message call
    //----------------------------------------------------------------------------------------------
    void restartLogSender(NxRequestLog requestLog) {
        if (scheduler == null) {
            return;
        }

        // The current send task is cancelled before the body is checked. A request with a null
        // body therefore leaves no send task scheduled.
        scheduler.cancelLogSender();

        Map<String, Object> info = requestLog.getNxLogBody();
        if (info == null) {

            return;
        }

        // The body must hold "external_period" as a Long and "external_timeunit" as a TimeUnit.
        // The cast unboxes, so a missing period throws NullPointerException.
        long period = (long)info.get("external_period");
        TimeUnit timeUnit = (TimeUnit)info.get("external_timeunit");

        scheduler.scheduleLogSender(period, period, timeUnit);
        NxLogcat.i("LogSender scheduling, TimeUnit : "+timeUnit+", Period : "+period);
    }
    //----------------------------------------------------------------------------------------------


    void stop() {
        // Called on every database-failure path in this class and in NxLogSummaryWorker. It sets
        // the module state to 0 and cancels the scheduler's tasks, but keeps the scheduler object.
        NxStateManager.getInstance().setCurrentState(0);

        if (scheduler != null) {
            scheduler.cancelAll();
        }
    }
}
