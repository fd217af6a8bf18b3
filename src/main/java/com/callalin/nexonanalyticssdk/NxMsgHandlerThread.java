/*
 * Runs a Looper thread whose Handler passes each message to the matching NxLogManager method.
 * msg.what picks the request kind and msg.obj carries the NxRequestLog, so work sent through the
 * Handler runs one message at a time on this thread. startAndWait starts the thread and blocks the
 * caller until run has created the Handler and signalled, so the caller can then fetch it with
 * getNxMsgHandler.
 */
package com.callalin.nexonanalyticssdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.callalin.nexonanalyticssdk.log.NxRequestLog;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class NxMsgHandlerThread extends Thread {
    /**
     * Values for msg.what. Each selects one NxLogManager method in handleMessage, and any other
     * value is ignored.
     */
    public static final int REQUEST_INITIALIZE = 0;
    public static final int REQUEST_START_SCHEDULER = 1;
    public static final int REQUEST_STABILITY_LOG = 2;
    public static final int REQUEST_LOG = 3;
    public static final int REQUEST_SYSTEM_LOG = 4;
    public static final int REQUEST_PERIODIC_LOG = 5;
    public static final int REQUEST_SET_PERIOD = 6;
    public static final int REQUEST_INNER_LOG = 7;
    public static final int REQUEST_INITIALIZE_TEST = 8;

    /**
     * Guards the hand-off of msgHandler from this thread to the thread calling startAndWait.
     */
    private Lock handlerLock = new ReentrantLock();
    private Condition condition = handlerLock.newCondition();
    private Handler msgHandler;

    private NxLogManager logManager;

    public NxMsgHandlerThread() {
        logManager = NxLogManager.getInstance();
    }

    Handler getNxMsgHandler() {
        return msgHandler;
    }

    void startAndWait() {
        start();
        handlerLock.lock();
        try {
            // The check runs under the lock, and signal takes the same lock. Because await
            // releases it, run can only signal after the caller is waiting, so the wake-up is not
            // lost.
            if (msgHandler == null) {
                NxLogcat.e("startAndWait(), waiting...");
                condition.await();
            }
        } catch (InterruptedException ex) {
            NxLogcat.e("startAndWait : " + ex.getMessage());
        } finally {
            handlerLock.unlock();
        }
    }

    protected void signal() {
        handlerLock.lock();
        try {
            condition.signalAll();
            NxLogcat.i("Signal Looper!");
        } finally {
            handlerLock.unlock();
        }
    }

    @Override
    public void run () {
        // prepare must come first, because the Handler binds to this thread's Looper when it is
        // created.
        Looper.prepare();
        msgHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // REQUEST_START_SCHEDULER uses no payload, so its obj may be null and the cast
                // still succeeds.
                NxRequestLog request = (NxRequestLog)msg.obj;

                switch (msg.what) {

                    case REQUEST_SET_PERIOD :
                        logManager.restartLogSender(request);
                        break;

                    case REQUEST_PERIODIC_LOG :
                        logManager.startPeriodicInfoUser(request);
                        break;

                    case REQUEST_SYSTEM_LOG :
                        logManager.enqueueSystemInfoLog(request);
                        break;

                    case REQUEST_STABILITY_LOG :
                        logManager.enqueueStabilityLog(request);
                        break;

                    case REQUEST_LOG :
                        logManager.enqueueLog(request);
                        break;

                    case REQUEST_INNER_LOG :
                        logManager.enqueueInnerLog(request);
                        break;

                    case REQUEST_INITIALIZE :
                        logManager.initialize(request);
                        break;

                    case REQUEST_INITIALIZE_TEST:
                        logManager.initialize_TEST(request);
                        break;

                    case REQUEST_START_SCHEDULER :
                        logManager.startScheduler();
                        break;
                }
            }
        };

        // Signals only once the Handler exists. loop then blocks this thread, processing messages
        // until the Looper quits.
        signal();
        Looper.loop();
    }
}
