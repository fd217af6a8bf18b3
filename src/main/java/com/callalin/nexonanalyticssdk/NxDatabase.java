/*
 * Wraps the shared NPADatabase for the analytics SDK and turns its failures into
 * NxDatabaseException. It covers log rows, summary counters, the summary begin time and funnel
 * names. Writes that NPADatabase has no method for run as SQL with bound arguments through
 * execute. The single instance is rebuilt whenever NPADatabase returns a different object, so it
 * never keeps an old one.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.stats.analytics.storage.NPADatabase;
import kr.co.callalin.npaccount.stats.analytics.storage.NPALogModel;

/** The analytics SDK's view of the "nxlog" database that NPADatabase defines. */
class NxDatabase {
    private static NxDatabase instance;
    private final NPADatabase database;

    private NxDatabase(NPADatabase database) {
        this.database = database;
    }

    static synchronized NxDatabase getInstance(Context context) {
        NPADatabase database = NPADatabase.getInstance(context);
        // Compared by identity: when NPADatabase.getInstance hands back a new object, a new
        // wrapper replaces the old one.
        if (instance == null || instance.database != database) {
            instance = new NxDatabase(database);
        }
        return instance;
    }

    /** Stores a log under the run's key; the key's common info holds the run's start time. */
    void insertLog(String contents, long logKey, long delta, String type, boolean isNxLog) throws NxDatabaseException {
        String countryName = NxSystemInfo.getInstance().getCountryName();
        // A false result becomes an exception, so callers cannot miss a failed insert. The seventh
        // argument is true here and false in NPALogRepositoryImpl's call.
        if (!database.insertLog(contents, logKey, delta, type, isNxLog, NxLogInfo.getInstance().getInitTime(), true, countryName)) {
            throw new NxDatabaseException(new IllegalStateException("insertLog failed: " + type));
        }
    }

    void insertSummaryInfo(String typeName, int summaryType) throws NxDatabaseException {
        execute("INSERT INTO summary_info (log_type, summary_type) VALUES ( ?, ? )", typeName, summaryType);
    }

    void insertFunnelName(String funnelName) throws NxDatabaseException {
        // Creates the table on first use, so the insert works on databases made without it. Every
        // call runs both statements.
        execute("CREATE TABLE IF NOT EXISTS funnels(funnel_name TEXT)");
        execute("INSERT INTO funnels (funnel_name) VALUES ( ? )", funnelName);
    }

    long getSummaryBeginTime() throws NxDatabaseException {
        try {
            return database.getSummaryBeginTime();
        } catch (Exception e) {
            throw new NxDatabaseException(e);
        }
    }

    void insertSummaryBeginTime(long beginTime) throws NxDatabaseException {
        // updateSummaryBeginTime changes only the row with ROWID 1, so on an empty table it
        // changes nothing, and this insert has to come first.
        execute("INSERT INTO summary_sub_info (summary_begin_time) VALUES ( ? )", beginTime);
    }

    void updateSummaryBeginTime(long beginTime) throws NxDatabaseException {
        execute("UPDATE summary_sub_info SET summary_begin_time = ? WHERE ROWID = 1", beginTime);
    }

    /** The counters by type and summary type since the last pop; they are emptied. */
    Map<String, Object> popSummaryInfo() throws NxDatabaseException {
        return database.popSummaryInfo();
    }

    long getLatestLogKey() throws NxDatabaseException {
        try {
            return database.getLatestLogKey();
        } catch (Exception e) {
            throw new NxDatabaseException(e);
        }
    }

    int getLogCount() throws NxDatabaseException {
        try {
            return database.getLogCount();
        } catch (Exception e) {
            throw new NxDatabaseException(e);
        }
    }

    /** The oldest logs, at most limit of them; null when none is stored. */
    List<NPALogModel> getLogs(int limit) throws NxDatabaseException {
        try {
            // The limit is widened to long for NPADatabase, and any exception it throws becomes
            // NxDatabaseException.
            return database.getLogInfo((long) limit);
        } catch (Exception e) {
            throw new NxDatabaseException(e);
        }
    }

    int deleteLogs(List<NPALogModel> logs) throws NxDatabaseException {
        // Only the row ids are passed on. The count returned is the number NPADatabase reports as
        // deleted.
        List<Long> ids = new ArrayList<>();
        for (NPALogModel log : logs) {
            ids.add(log.getLogId());
        }
        try {
            return database.deleteLog(ids);
        } catch (Exception e) {
            throw new NxDatabaseException(e);
        }
    }

    private void execute(String sql, Object... args) throws NxDatabaseException {
        try {
            // The varargs become the bound ? values in order; with no arguments, the statement
            // runs without bindings.
            database.getWritableDatabase().execSQL(sql, args);
        } catch (Exception e) {
            throw new NxDatabaseException(e);
        }
    }
}
