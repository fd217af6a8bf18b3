package kr.co.callalin.npaccount.stats.analytics.exception;

import com.callalin.datasdk.exception.NXDExceptionManager;

import kr.co.callalin.npaccount.stats.analytics.util.NPALogger;

/** Keeps the log store's failures in the SDK's exception file, sent later as crash dumps. */
public class NPAExceptionManager {
    private static final NPAExceptionManager INSTANCE = new NPAExceptionManager();

    public static NPAExceptionManager getInstance() { return INSTANCE; }

    public void writeException(Exception exception) {
        NPALogger.e("writeException : " + exception);
        NXDExceptionManager.INSTANCE.writeUncaughtException(exception);
    }

    public NPADatabaseException createNPADatabaseException(Exception exception) {
        return new NPADatabaseException(exception);
    }
}
