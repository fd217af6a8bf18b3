/*
 * The analytics SDK's entry point. Initialize starts a message-handler thread, and each public
 * call wraps its data in an NxRequestLog and posts it to that thread's handler under a request
 * code. Requests made while there is no handler are dropped with an error log. Initialize also
 * reads on/off switches from the manifest meta-data, then queues the init log and, after it, the
 * scheduler start on the same handler, so the init log is handled first. One static instance
 * serves all callers.
 */
package com.callalin.nexonanalyticssdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.callalin.datasdk.exception.NXDExceptionManager;
import com.callalin.datasdk.internal.NXDInternalStageManager;
import com.callalin.nexonanalyticssdk.log.NxRequestLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kr.co.callalin.npaccount.stats.analytics.network.NPANetwork;

/**
 * The analytics SDK's entry: starts the message thread, and hands each log request to it, where
 * NxLogManager stores it; the scheduler sends the stored logs to the log server.
 */
public class NexonAnalytics {
    public static final String TYPE_INITIALIZE = "NXLog_Initialize";

    private static final NexonAnalytics INSTANCE = new NexonAnalytics();
    private NxMsgHandlerThread msgThread;

    public static NexonAnalytics getInstance() {
        return INSTANCE;
    }

    /** Starts the SDK once (again if its thread has ended): database, system info, the init log, and the scheduler. */
    public synchronized void initialize(Context context) {
        // A live thread means an earlier call already started the SDK. A dead one lets a later
        // call start everything again with a new thread.
        if (msgThread != null && msgThread.isAlive()) {
            return;
        }
        // The application context is kept rather than the caller's, so an activity passed in is
        // not held past its life.
        Context applicationContext = context.getApplicationContext();
        NxContextManager.getInstance().setContext(applicationContext);
        NxStateManager.getInstance().setCurrentState(NxStateManager.STATE_INITIALIZED);
        // Missing meta-data gives an empty Bundle, so each getBoolean below reads false when its
        // key is absent.
        Bundle meta = metaData(applicationContext);
        NxSystemInfo.getInstance().setSystemsnapshotOn(meta.getBoolean(NxSystemInfo.META_KEY_SYSTEMSNAPSHOT_ON));
        NXDExceptionManager.INSTANCE.setUncaughtExceptionOn(meta.getBoolean(NXDExceptionManager.META_KEY_UNCAUGHT_EXCEPTION_ON));
        NXDInternalStageManager.INSTANCE.setInternalStageOn(meta.getBoolean(NXDInternalStageManager.META_KEY_INTERNAL_STAGE_ON));
        NPANetwork.getInstance().initialize();
        msgThread = new NxMsgHandlerThread();
        NXDExceptionManager.INSTANCE.registerUncaughtExceptionHandler(msgThread);
        // send below needs the thread's handler. Messages go to it in the order they are posted,
        // so the init request comes before the scheduler start.
        msgThread.startAndWait();
        send(NxMsgHandlerThread.REQUEST_INITIALIZE, makeRequestLog(TYPE_INITIALIZE, 0, new HashMap<>(), false));
        send(NxMsgHandlerThread.REQUEST_START_SCHEDULER, null);
        // Activity callbacks can only be registered on an Application; for any other context, none
        // are registered.
        if (applicationContext instanceof Application) {
            NxUserEventWorker.registerApplicationActivityCallback((Application) applicationContext);
        }
    }

    /** A game log, counted as requested in the summary. */
    public void sendLog(String type, Map<String, Object> body, boolean isNxLog) {
        // Unlike the other requests here, this marks the log with the requested summary type
        // instead of 0.
        send(NxMsgHandlerThread.REQUEST_LOG,
                makeRequestLog(type, NxLogSummaryInfos.VALUE_SUMMARY_REQUESTED, body, isNxLog));
    }

    /** A system snapshot log, when the manifest turns them on; a string under "extras" is parsed. */
    public void sendSystemInfoLog(Map<String, Object> body) {
        // Checked on the caller's thread, so while snapshots are off no request or message is made
        // at all.
        if (!NxSystemInfo.getInstance().isSystemsnapshotOn()) {
            return;
        }
        send(NxMsgHandlerThread.REQUEST_SYSTEM_LOG, makeRequestLog(NxSystemInfo.KEY_SYSTEM_TYPE, 0, body, false));
    }

    /** User info sent periodically; later calls merge into it. */
    public void setPeriodicInfoUser(Map<String, Object> info) {
        send(NxMsgHandlerThread.REQUEST_PERIODIC_LOG, makeRequestLog("NXLog_PeriodicInfoUser", 0, info, false));
    }

    public void setSendPeriod(long period, TimeUnit timeUnit) {
        Map<String, Object> body = new HashMap<>();
        body.put("external_period", period);
        body.put("external_timeunit", timeUnit);
        // The type is empty, and the TimeUnit goes into the body as an object, not as text.
        send(NxMsgHandlerThread.REQUEST_SET_PERIOD, makeRequestLog("", 0, body, false));
    }

    /** Sends the stored logs now, on the SDK's thread. */
    public void notifyLogSender() {
        // Unlike send, this posts the sender itself as a Runnable. Before initialize it does
        // nothing and logs nothing.
        Handler handler = msgThread == null ? null : msgThread.getNxMsgHandler();
        if (handler != null) {
            handler.post(new NxLogSendWorker());
        }
    }

    NxRequestLog makeRequestLog(String type, int summaryType, Map<String, Object> body, boolean isNxLog) {
        // Stamps the request with elapsedRealtime when it is made, before it waits in the queue.
        // That clock does not jump when the wall clock is changed.
        return new NxRequestLog(type, summaryType, body, isNxLog, SystemClock.elapsedRealtime());
    }

    /**
     * Lets code inside the package queue a log it has built already, under its own request code.
     */
    void enqueueInnerLog(NxRequestLog requestLog) {
        send(NxMsgHandlerThread.REQUEST_INNER_LOG, requestLog);
    }

    private static Bundle metaData(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The metaData field is null when the manifest declares none.
            return meta == null ? new Bundle() : meta;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    private void send(int what, NxRequestLog requestLog) {
        Handler handler = msgThread == null ? null : msgThread.getNxMsgHandler();
        if (handler == null) {
            NxLogcat.e("NexonAnalytics is not initialized, request " + what + " dropped");
            return;
        }
        // Message.obtain reuses pooled messages, and sendToTarget queues the message for the
        // handler's thread, so the caller does not wait for it to be handled.
        Message.obtain(handler, what, requestLog).sendToTarget();
    }
}
