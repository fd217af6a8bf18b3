/*
 * Immutable value for one stored log row: id, type, an int type flag, contents text, sync flag,
 * time, country and send time, all set once in the constructor. NPADatabaseQueryUtil reads its log
 * type when it builds bulk summary rows.
 */
package kr.co.callalin.npaccount.stats.analytics.storage;

/** One stored log with its key's common info. */
public class NPALogModel {
    private final long logId;
    private final String logType;
    private final int isNxLogType;
    private final String contents;
    private final boolean isServerSync;
    private final long logTime;
    private final String countryName;
    private final String sendTime;

    /**
     * Takes all eight fields at once and checks none, so strings may be null.
     */
    public NPALogModel(long logId, String logType, int isNxLogType, String contents, boolean isServerSync,
                       long logTime, String countryName, String sendTime) {
        this.logId = logId;
        this.logType = logType;
        this.isNxLogType = isNxLogType;
        this.contents = contents;
        this.isServerSync = isServerSync;
        this.logTime = logTime;
        this.countryName = countryName;
        this.sendTime = sendTime;
    }

    public long getLogId() { return logId; }
    public String getLogType() { return logType; }
    public int getIsNxLogType() { return isNxLogType; }
    public String getContents() { return contents; }
    public long getLogTime() { return logTime; }
}
