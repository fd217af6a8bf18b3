/*
 * Stores analytics logs and summary counters in a local SQLite database behind one process-wide
 * helper instance, with every public operation serialized on a single static lock. Each log row
 * points through log_key to a log_common_info row holding the time offset, sync flag and country
 * name, and reads join the two to rebuild log models. Write and read paths fetch the database
 * through a retry loop that backs off on open or lock failures before giving up. Schema changes
 * are handled by upgrading in place where possible and otherwise recreating the log tables while
 * keeping the log_common_info autoincrement counter.
 */
package kr.co.callalin.npaccount.stats.analytics.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.stats.analytics.core.NPALogManager;
import kr.co.callalin.npaccount.stats.analytics.exception.NPADatabaseException;
import kr.co.callalin.npaccount.stats.analytics.exception.NPAExceptionManager;
import kr.co.callalin.npaccount.stats.analytics.feature.stage.NPAInternalStage;
import kr.co.callalin.npaccount.stats.analytics.storage.mapper.NPALogMapper;
import kr.co.callalin.npaccount.stats.analytics.util.NPAEmptyUtil;
import kr.co.callalin.npaccount.stats.analytics.util.NPALogger;
import kr.co.callalin.npaccount.stats.analytics.util.NPAStringUtil;

public class NPADatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "nxlog";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so onUpgrade
     * needs a branch for the old value; an old version of 7 matches neither branch there and is
     * reported as a success with no schema change.
     */
    private static final int DATABASE_VERSION = 7;
    /**
     * Created lazily by getInstance and kept for the life of the process; later calls return it
     * whatever context they pass.
     */
    private static NPADatabase INSTANCE;
    /**
     * Static monitor shared by every method; Java monitors are reentrant, so nested calls such as
     * insertLog to isNotExistLogKey to getSQLiteDatabaseWithRetries to getConnection re-enter it
     * without blocking.
     */
    private static final Object LOCK = new Object();

    private NPADatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns null for a null context instead of throwing, so callers must check the result.
     */
    public static NPADatabase getInstance(Context context) {
        if (context == null) {
            return null;
        }

        if (INSTANCE == null) {
            INSTANCE = new NPADatabase(context);
        }
        return INSTANCE;
    }

    /**
     * Together with the back-off below: at most five open attempts, sleeping 400, 800, 1200 and
     * 1600 ms between them, about 4 seconds in all before the fifth failure is thrown.
     */
    private static final int DATABASE_OPEN_RETRY_MAX = 5;
    private static final int DATABASE_OPEN_RETRY_BACK_OFF = 400;

    /**
     * Open and lock failures are logged and rethrown unchanged so getSQLiteDatabaseWithRetries can
     * catch them and retry; other exceptions pass through without the log line.
     */
    private SQLiteDatabase getConnection() {
        synchronized (LOCK) {
            try {
                return getWritableDatabase();
            } catch (final SQLiteCantOpenDatabaseException | SQLiteDatabaseLockedException e) {
                NPALogger.e("DB connection Exception :" + e);
                throw e;
            }
        }
    }

    /**
     * The log table's foreign key names log_common_info before that table exists; SQLite accepts
     * this because the reference is only checked when rows are written.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (LOCK) {
            db.execSQL("CREATE TABLE log(" +
                    "log_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "contents TEXT, " +
                    "log_time INTEGER, " +
                    "log_key INTEGER, " +
                    "log_type TEXT, " +
                    "is_nxlog_type INTEGER, " +
                    "FOREIGN KEY(log_key) REFERENCES log_common_info (log_key) " +
                    ");");

            db.execSQL("CREATE TABLE log_common_info(" +
                    "log_key INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "time_diff INTEGER, " +
                    "time_sync INTEGER DEFAULT 0, " +
                    "country_name TEXT" +
                    ")");

            db.execSQL("CREATE TABLE summary_info(" +
                    "log_type TEXT, " +
                    "summary_type INTEGER " +
                    ");");

            db.execSQL("CREATE TABLE summary_sub_info(" +
                    "summary_begin_time INTEGER " +
                    ");");
        }
    }

    /**
     * The try around the whole body means a failed upgrade is only recorded through the exception
     * manager and never thrown back to SQLiteOpenHelper, so the new version number is still
     * committed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        synchronized (LOCK) {
            try {
                NPALogger.i("DB Upgrade, Old DB Version : " + oldVersion + ", Current DB version : " + DATABASE_VERSION);

                boolean upgradeResult = true;
                // Any version up to 5 falls through to the recreate branch; version 6 only lacks
                // country_name and is altered in place, and if the ALTER fails it also falls
                // through to the recreate branch.
                if (oldVersion <= 5) {
                    upgradeResult = false;  // version 5 and below are not migrated, the log tables are recreated
                } else if (oldVersion == 6) {
                    upgradeResult = addCountryNameColumn(db);
                }

                if (upgradeResult) {
                    NPAInternalStage.getInstance().sendInternalStageLog(32, "The Database Upgrade succeeded.");
                } else {
                    // The sequence is read before the drop because dropping log_common_info also
                    // removes its sqlite_sequence row; writing it back afterwards keeps new
                    // log_key values above those already issued, e.g. a stored seq of 42 makes the
                    // next key 43 instead of 1.
                    int logCommonInfoSeq = getLogCommonInfoSeq(db);
                    resetLogTable(db);
                    insertLogCommonInfoSeq(db, logCommonInfoSeq);

                    NPAInternalStage.getInstance().sendInternalStageLog(33, "The DB is recreated after removal, due to DB upgrade failure.");
                }

                NPALogger.i("DB New Version : " + newVersion + ", Upgrade Success : " + upgradeResult);
            } catch (Exception e) {
                NPAExceptionManager.getInstance().writeException(e);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        synchronized (LOCK) {
            NPALogger.i("DB downgrade, Old DB Version : " + oldVersion + ", Current DB version : " + DATABASE_VERSION);

            // Dropping comes first because CREATE TABLE without IF NOT EXISTS fails on a table
            // that still exists; funnels is dropped too although onCreate does not recreate it.
            removeAllTables(db);    // table removed first
            onCreate(db);   // table created second

            NPAInternalStage.getInstance().sendInternalStageLog(31, "The Database Downgrade is completed.");
        }
    }

    /**
     * IF EXISTS keeps each drop from failing when a table was never created, so this can run on a
     * partly built schema.
     */
    public void removeAllTables(SQLiteDatabase db) {
        synchronized (LOCK) {
            NPALogger.w("Sqlite All table Remove.");
            final String dropQuery = "DROP TABLE IF EXISTS '%s'";

            db.execSQL(NPAStringUtil.formatWithUSLocale(dropQuery, "log"));
            db.execSQL(NPAStringUtil.formatWithUSLocale(dropQuery, "log_common_info"));
            db.execSQL(NPAStringUtil.formatWithUSLocale(dropQuery, "summary_info"));
            db.execSQL(NPAStringUtil.formatWithUSLocale(dropQuery, "summary_sub_info"));
            db.execSQL(NPAStringUtil.formatWithUSLocale(dropQuery, "funnels"));
        }
    }

    /**
     * Only the two log tables are rebuilt; summary_info and summary_sub_info keep their rows. The
     * column lists match onCreate and must be changed together with it.
     */
    public void resetLogTable(SQLiteDatabase db) {
        synchronized (LOCK) {
            final String dropQuery = "DROP TABLE IF EXISTS '%s'";

            db.execSQL(NPAStringUtil.formatWithUSLocale(dropQuery, "log"));
            db.execSQL(NPAStringUtil.formatWithUSLocale(dropQuery, "log_common_info"));

            db.execSQL("CREATE TABLE log(" +
                    "log_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "contents TEXT, " +
                    "log_time INTEGER, " +
                    "log_key INTEGER, " +
                    "log_type TEXT, " +
                    "is_nxlog_type INTEGER, " +
                    "FOREIGN KEY(log_key) REFERENCES log_common_info (log_key) " +
                    ");");

            db.execSQL("CREATE TABLE log_common_info(" +
                    "log_key INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "time_diff INTEGER, " +
                    "time_sync INTEGER DEFAULT 0, " +
                    "country_name TEXT" +
                    ")");
        }
    }

    /**
     * Returns false instead of throwing so onUpgrade can choose the recreate path; any error,
     * including an already existing column, counts as failure.
     */
    public boolean addCountryNameColumn(SQLiteDatabase db) {
        synchronized (LOCK) {
            try {
                db.execSQL(NPAStringUtil.formatWithUSLocale("ALTER TABLE log_common_info ADD COLUMN country_name TEXT DEFAULT NULL"));
                return true;
            } catch (Exception e) {
                // column could not be added, caller recreates the tables
            }

            return false;
        }
    }

    /**
     * Writes straight into SQLite's internal autoincrement table; it must run after
     * log_common_info is recreated and before any row is inserted there, otherwise SQLite has
     * already created its own sequence row.
     */
    public void insertLogCommonInfoSeq(SQLiteDatabase db, int existsSeq) {
        synchronized (LOCK) {
            db.execSQL(NPAStringUtil.formatWithUSLocale("INSERT INTO sqlite_sequence (name, seq) VALUES ( '%s', %d );", "log_common_info", existsSeq));
        }
    }

    /**
     * Returns true only when both inserts committed; a database error stops the scheduler, records
     * the exception and returns false with nothing saved.
     */
    public boolean insertLog(final String log,
                             final long logKey,
                             final long logTime,
                             final String logType,
                             final boolean isNxLogType,
                             final long gameTimeDiff,
                             final boolean isServerSync,
                             final String countryName) {

        synchronized (LOCK) {
            boolean successSave = false;

            try {
                // The helper returns the same cached connection on each call, so beginTransaction
                // here, the inserts below and endTransaction in finally all act on one
                // transaction.
                getSQLiteDatabaseWithRetries().beginTransaction();

                // The common-info row is written once per key and inserted ahead of the log row so
                // the join in getLogInfo can find it.
                if (isNotExistLogKey(logKey)) {
                    insertLogKeyWithInfo(logKey, gameTimeDiff, isServerSync, countryName);
                }

                executeSqlQuery("INSERT INTO log(contents, log_time, log_key, log_type, is_nxlog_type) VALUES ( ?, ?, ?, ?, ? )",
                        new Object[]{String.valueOf(log), logTime, logKey, String.valueOf(logType), (isNxLogType ? 1 : 0)});

                getSQLiteDatabaseWithRetries().setTransactionSuccessful();
                successSave = true;
            } catch (NPADatabaseException e) {
                // need scheduler stop, the SDK not working wrong.
                NPALogManager.getInstance().stopScheduler(-1);
                NPAExceptionManager.getInstance().writeException(e);
            } finally {
                // Running endTransaction without setTransactionSuccessful rolls back, so a failed
                // log insert also undoes the common-info row inserted just before it.
                getSQLiteDatabaseWithRetries().endTransaction();
            }

            return successSave;
        }

    }

    /**
     * Relies on the caller's lock and transaction for atomicity; called alone, the insert is
     * committed by itself through executeSqlQuery.
     */
    public void insertLogKeyWithInfo(long logKey, long gameTimeDiff, boolean isServerSync, String countryName) throws NPADatabaseException {
        executeSqlQuery("INSERT INTO log_common_info ( log_key, time_diff, time_sync, country_name) VALUES ( ?, ?, ?, ? );",
                new Object[]{logKey, gameTimeDiff, (isServerSync ? 1 : 0), String.valueOf(countryName)});
    }

    /**
     * Each string returned by the query util is placed into the VALUES clause of its own
     * statement; without an enclosing transaction each statement commits separately, so a failure
     * midway keeps the earlier ones.
     */
    public void insertBulkSummaryInfo(List<NPALogModel> logModelList, int summaryType) throws NPADatabaseException {
        synchronized (LOCK) {
            if (NPAEmptyUtil.isNullOrEmpty(logModelList)) {
                // nothing to do.
                return;
            }

            // create bulk query about summary info
            List<String> summaryInsertQueryList = NPADatabaseQueryUtil.INSTANCE.createBulkSummaryInsertQuery(logModelList, summaryType);

            if (NPAEmptyUtil.isNullOrEmpty(summaryInsertQueryList)) {
                return;
            }

            // insert logs in DB
            final String insertQuery = "INSERT INTO summary_info VALUES %s;";
            for (int i = 0; i < summaryInsertQueryList.size(); i++) {
                executeSqlQuery(NPAStringUtil.formatWithUSLocale(insertQuery, summaryInsertQueryList.get(i)));
            }
        }
    }

    // insert, update, delete, create, remove
    public void executeSqlQuery(String query) throws NPADatabaseException {
        synchronized (LOCK) {
            try {
                getSQLiteDatabaseWithRetries().execSQL(query);
            } catch (Exception e) {
                NPALogger.e("Exception " + e.toString() + ", Query : " + query);
                throw NPAExceptionManager.getInstance().createNPADatabaseException(e);
            }
        }
    }

    // insert with bound values
    private void executeSqlQuery(String query, Object[] bindArgs) throws NPADatabaseException {
        synchronized (LOCK) {
            try {
                getSQLiteDatabaseWithRetries().execSQL(query, bindArgs);
            } catch (Exception e) {
                NPALogger.e("Exception " + e.toString() + ", Query : " + query);
                throw NPAExceptionManager.getInstance().createNPADatabaseException(e);
            }
        }
    }

    // select
    private Cursor executeSqlQueryForCursor(String query) {
        synchronized (LOCK) {
            return getSQLiteDatabaseWithRetries().rawQuery(query, null);
        }
    }

    /**
     * Returns the number of rows deleted, or 0 without touching the database when the list is null
     * or empty, since an empty IN list would not form a valid query.
     */
    public int deleteLog(List<Long> sendableLogIdList) throws NPADatabaseException {
        synchronized (LOCK) {
            if (NPAEmptyUtil.isNullOrEmpty(sendableLogIdList)) {
                NPALogger.w("Delete DataList Null OR Empty : " + sendableLogIdList);
                return 0;
            }

            return deleteSqlQuery("log",
                    NPAStringUtil.formatWithUSLocale("log_id IN ( %s )",
                            NPADatabaseQueryUtil.INSTANCE.createBulkLogIdsQuery(sendableLogIdList)));
        }
    }

    /**
     * A null whereClause would delete every row of the table; the method passes it on unchanged.
     */
    public int deleteSqlQuery(String tableName, String whereClause) throws NPADatabaseException {
        synchronized (LOCK) {
            try {
                return getSQLiteDatabaseWithRetries().delete(tableName, whereClause, null);
            } catch (Exception e) {
                NPALogger.e("Exception " + e.toString());
                throw NPAExceptionManager.getInstance().createNPADatabaseException(e);
            }
        }
    }

    /**
     * Returns 0 when log_common_info is empty; as AUTOINCREMENT keys start at 1, 0 cannot be
     * confused with a real key.
     */
    public long getLatestLogKey() throws NPADatabaseException {
        synchronized (LOCK) {
            String query = "SELECT log_key FROM log_common_info ORDER BY log_key DESC LIMIT 1";

            try (final Cursor cursor = executeSqlQueryForCursor(query)) {
                cursor.moveToFirst();
                long latestLogKey = 0;
                if (!cursor.isAfterLast()) {
                    latestLogKey = cursor.getLong(0);
                }

                return latestLogKey;
            } catch (Exception e) {
                NPALogger.e("Exception : " + e.toString() + ", Query : " + query);
                throw NPAExceptionManager.getInstance().createNPADatabaseException(e);
            }
        }
    }

    /**
     * Same pattern as getLatestLogKey in ascending order, also 0 when the table is empty.
     */
    public long getOldestLogKey() throws NPADatabaseException {
        synchronized (LOCK) {
            String query = "SELECT log_key FROM log_common_info ORDER BY log_key ASC LIMIT 1;";
            try (Cursor cursor = executeSqlQueryForCursor(query)) {
                cursor.moveToFirst();

                long oldestLogKey = 0;
                if (!cursor.isAfterLast()) {
                    oldestLogKey = cursor.getLong(0);
                }
                return oldestLogKey;
            } catch (Exception e) {
                NPALogger.e("Exception " + e.toString() + ", Query : " + query);
                throw NPAExceptionManager.getInstance().createNPADatabaseException(e);
            }
        }
    }

    /**
     * Without ORDER BY the key returned is whichever row SQLite yields first; -1 means no other
     * key exists.
     */
    public long getExistLogKeyExceptFor(long logKey) throws NPADatabaseException {
        synchronized (LOCK) {
            String query = NPAStringUtil.formatWithUSLocale("SELECT log_key FROM log_common_info WHERE NOT log_key = %d ", logKey);
            try (Cursor cursor = executeSqlQueryForCursor(query)) {
                cursor.moveToFirst();

                long existLogKey = -1;
                if (!cursor.isAfterLast()) {
                    existLogKey = cursor.getLong(0);
                }
                return existLogKey;
            } catch (Exception e) {
                NPALogger.e("Exception " + e.toString() + ", Query : " + query);
                throw NPAExceptionManager.getInstance().createNPADatabaseException(e);
            }
        }
    }

    /**
     * COUNT always yields one row, so the result is true exactly when the count is 0; the false
     * default only covers an empty cursor.
     */
    public boolean isNotExistLogKey(long logKey) throws NPADatabaseException {
        synchronized (LOCK) {
            String query = NPAStringUtil.formatWithUSLocale("SELECT COUNT(log_key) FROM log_common_info WHERE log_key = %d", logKey);

            try (Cursor cursor = executeSqlQueryForCursor(query)) {
                cursor.moveToFirst();

                boolean isNotExistLogKey = false;
                if (!cursor.isAfterLast()) {
                    long count = cursor.getLong(0);
                    isNotExistLogKey = (count == 0);
                }

                return isNotExistLogKey;
            } catch (Exception e) {
                NPALogger.e("Exception : " + e.toString() + ", Query : " + query);
                throw NPAExceptionManager.getInstance().createNPADatabaseException(e);
            }
        }
    }

    public int getLogCount() throws NPADatabaseException {
        synchronized (LOCK) {
            String query = "SELECT COUNT(log_id) FROM log";

            try (Cursor cursor = executeSqlQueryForCursor(query)) {
                cursor.moveToFirst();

                int count = 0;

                if (!cursor.isAfterLast()) {
                    count = cursor.getInt(0);
                }

                return count;
            } catch (Exception e) {
                NPALogger.e("Exception : " + e.toString() + ", Query : " + query);
                throw NPAExceptionManager.getInstance().createNPADatabaseException(e);
            }
        }
    }

    /**
     * Returns up to limit logs of one key in insertion order, joined with that key's common info;
     * null when nothing matches.
     */
    public List<NPALogModel> getLogInfo(long logKey, int limit) throws NPADatabaseException {
        String getLogQuery = NPAStringUtil.formatWithUSLocale("" +
                        "SELECT log.log_id, log.contents, log.log_time, log.log_type, log.is_nxlog_type, log_common_info.time_diff, log_common_info.time_sync, log_common_info.country_name " +
                        "FROM log " +
                        "INNER JOIN log_common_info " +
                        "ON log.log_key = log_common_info.log_key " +
                        "WHERE log_common_info.log_key = %d ORDER BY log.log_id ASC LIMIT %d ;",
                logKey,
                limit
        );

        return getLogInfo(getLogQuery, true);
    }

    /**
     * Reads the oldest deleteCount logs across all keys; a count of 0 or less returns null without
     * querying.
     */
    public List<NPALogModel> getLogInfo(long deleteCount) throws NPADatabaseException {
        if (deleteCount <= 0) {
            NPALogger.e("Delete count less than 0.");
            return null;
        }

        String getLogQuery = NPAStringUtil.formatWithUSLocale("" +
                        "SELECT log.log_id, log.contents, log.log_time, log.log_type, log.is_nxlog_type, log_common_info.time_diff, log_common_info.time_sync, log_common_info.country_name " +
                        "FROM log " +
                        "INNER JOIN log_common_info " +
                        "ON log.log_key = log_common_info.log_key " +
                        "ORDER BY log.log_id ASC LIMIT %d ;",
                deleteCount
        );

        return getLogInfo(getLogQuery, true);
    }

    /**
     * Selects logs whose log_key has no common-info row, so only the five log columns exist in
     * this result and isExistLogKey must be false.
     */
    public List<NPALogModel> getLogNotExistLogKey() throws NPADatabaseException {
        String getLogQuery = "SELECT log.log_id, log.contents, log.log_time, log.log_type, log.is_nxlog_type " +
                "FROM log " +
                "WHERE log_id IN (" +
                "SELECT log_id FROM log " +
                "WHERE NOT EXISTS (" +
                "SELECT log_key FROM log_common_info " +
                "WHERE log.log_key = log_common_info.log_key" +
                "));";

        return getLogInfo(getLogQuery, false);
    }

    /**
     * isExistLogKey tells the loop whether columns 5 to 7 exist in the query; reading them from
     * getLogNotExistLogKey's five-column result would fail.
     */
    private List<NPALogModel> getLogInfo(String query, boolean isExistLogKey) throws NPADatabaseException {
        synchronized (LOCK) {
            try (Cursor cursor = executeSqlQueryForCursor(query)) {
                cursor.moveToFirst();
                // An empty result gives null, not an empty list; if rows exist but all have null
                // contents, an empty list is returned instead.
                if (cursor.getCount() == 0) {
                    return null;
                }

                List<NPALogModel> logModelList = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    long logId = cursor.getLong(0);
                    String contents = cursor.getString(1);

                    if (contents == null) {
                        cursor.moveToNext();
                        continue;
                    }

                    // the send time stays 0 for logs without common info
                    long gameTimeDiff = 0L;
                    boolean isServerSync = false;
                    long logTime = 0L;
                    String countryName = null;

                    long storedLogTime = cursor.getLong(2);
                    String logType = cursor.getString(3);
                    int isNxLogType = cursor.getInt(4);

                    if (isExistLogKey) {
                        gameTimeDiff = cursor.getLong(5);
                        isServerSync = cursor.getInt(6) == 1;
                        // The sent time is the stored time shifted by the key's offset, e.g. a
                        // stored 1000 with a time_diff of 250 gives 1250.
                        logTime = storedLogTime + gameTimeDiff;

                        countryName = cursor.getString(7);
                    }

                    NPALogModel logModel = new NPALogModel(logId,
                            logType,
                            isNxLogType,
                            contents,
                            isServerSync,
                            logTime,
                            countryName,
                            null);

                    logModelList.add(logModel);
                    cursor.moveToNext();
                }

                return logModelList;
            } catch (Exception e) {
                throw NPAExceptionManager.getInstance().createNPADatabaseException(e);
            }
        }
    }

    /**
     * Reads only the row with ROWID 1 and returns 0 when summary_sub_info has no such row.
     */
    public long getSummaryBeginTime() throws NPADatabaseException {
        synchronized (LOCK) {
            String query = "SELECT summary_begin_time FROM summary_sub_info WHERE ROWID = 1";
            try (Cursor cursor = executeSqlQueryForCursor(query)) {
                cursor.moveToFirst();

                long beginTime = 0;
                if (!cursor.isAfterLast()) {
                    beginTime = cursor.getLong(0);
                }

                return beginTime;
            } catch (Exception e) {
                NPALogger.e("Exception : " + e.toString() + ", Query : " + query);
                throw NPAExceptionManager.getInstance().createNPADatabaseException(e);
            }
        }
    }

    /**
     * Returns an empty list, not null, when summary_info has no rows; callers such as
     * popSummaryInfo rely on this to tell an empty table from a failed read.
     */
    private List<NPASummaryModel> getTotalSummaryInfo() throws NPADatabaseException {
        synchronized (LOCK) {
            List<NPASummaryModel> summaryModelList = new ArrayList<>();
            String query = "SELECT log_type, summary_type FROM summary_info";
            try (Cursor cursor = executeSqlQueryForCursor(query)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String logType = cursor.getString(0);
                    int summaryType = cursor.getInt(1);
                    summaryModelList.add(new NPASummaryModel(logType, summaryType));

                    cursor.moveToNext();
                }

                return summaryModelList;
            } catch (Exception e) {
                NPALogger.e("Exception : " + e.toString() + ", Query : " + query);
                throw NPAExceptionManager.getInstance().createNPADatabaseException(e);
            }
        }
    }

    /**
     * Reads and clears summary_info in one transaction so rows added by another caller cannot slip
     * in between the read and the delete; null is returned when the read itself failed.
     */
    public Map<String, Object> popSummaryInfo() {
        synchronized (LOCK) {
            List<NPASummaryModel> summaryModelList = null;
            try {
                getSQLiteDatabaseWithRetries().beginTransaction();
                summaryModelList = getTotalSummaryInfo();
                // NPADatabase(POP) -> SQL(POP) : 주의! 삭제 쿼리는 가장 마지막에 실행되어야 하고, 설정한 트랜잭션이 Throw 되었을 경우 삭제된 DB를 rollback 해야함
                executeSqlQuery("DELETE FROM summary_info");
                getSQLiteDatabaseWithRetries().setTransactionSuccessful();
            } catch (NPADatabaseException e) {
                // need scheduler stop, the SDK not working wrong.
                NPALogManager.getInstance().stopScheduler(-1);
                NPAExceptionManager.getInstance().writeException(e);
            } finally {
                getSQLiteDatabaseWithRetries().endTransaction();
            }

            Map<String, Object> summaryInfoList = null;
            if (summaryModelList != null) {
                // The conversion runs after endTransaction, so the mapper does no work while the
                // transaction is open.
                summaryInfoList = NPALogMapper.INSTANCE.convertToSummaryInfo(summaryModelList);
            }

            return summaryInfoList;
        }
    }

    /**
     * Reads the current sqlite_sequence value of log_common_info,
     * so the latest index can be kept after the tables are recreated.
     */
    public int getLogCommonInfoSeq(SQLiteDatabase db) {
        synchronized (LOCK) {
            String query = "SELECT seq FROM sqlite_sequence WHERE name = 'log_common_info'";
            try (Cursor cursor = db.rawQuery(query, null)) {
                cursor.moveToFirst();
                int maxSeq = 0;
                if (!cursor.isAfterLast()) {
                    maxSeq = cursor.getInt(0);
                }

                return maxSeq;
            } catch (Exception e) {
                NPALogger.e("getLogCommonInfoSeq, " + e.toString());
            }

            return 0;
        }
    }

    /**
     * Keeps the first exception and throws it after the last attempt, while the internal stage log
     * carries the message of the last one.
     */
    private SQLiteDatabase getSQLiteDatabaseWithRetries() {
        synchronized (LOCK) {
            int count = 0;
            SQLiteException firstException = null;
            while (true) {
                try {
                    return getConnection();
                } catch (SQLiteCantOpenDatabaseException | SQLiteDatabaseLockedException e) {
                    if (firstException == null) {
                        firstException = e;
                    }

                    count++;
                    if (count >= DATABASE_OPEN_RETRY_MAX) {
                        NPAInternalStage.getInstance().sendInternalStageLog(4,
                                NPAStringUtil.formatWithUSLocale("Failed to open database:(%s)", e.getMessage()));
                        throw firstException;
                    } else {
                        // The delay grows linearly with the attempt count, 400 ms times count, and
                        // the thread sleeps while holding LOCK, so other database calls wait as
                        // well.
                        SystemClock.sleep(DATABASE_OPEN_RETRY_BACK_OFF * count);
                    }
                }
            }
        }
    }
}
