/*
 * Immutable pair of a log type and a summary type code; NPALogMapper counts these per type into
 * the summary body.
 */
package kr.co.callalin.npaccount.stats.analytics.storage;

public class NPASummaryModel {
    private final String logType;
    private final int summaryType;

    public NPASummaryModel(String logType, int summaryType) {
        this.logType = logType;
        this.summaryType = summaryType;
    }

    public String getLogType() { return logType; }

    public int getSummaryType() { return summaryType; }
}
