/*
 * Immutable holder for one queued log. All five values are set once in the constructor and only
 * read back through getters. The body map reference is stored as given, so later changes to that
 * map show through getNxLogBody.
 */
package com.callalin.nexonanalyticssdk.log;

import java.util.Map;

/** One log request handed to the message thread: its type, summary type, body and creation uptime. */
public class NxRequestLog {
    private final String typeName;
    private final int summaryType;
    private final Map<String, Object> nxLogBody;
    private final boolean nxlogType;
    private final long createUpTime;

    public NxRequestLog(String typeName, int summaryType, Map<String, Object> nxLogBody, boolean nxlogType, long createUpTime) {
        this.typeName = typeName;
        this.summaryType = summaryType;
        this.nxLogBody = nxLogBody;
        this.nxlogType = nxlogType;
        this.createUpTime = createUpTime;
    }

    public Map<String, Object> getNxLogBody() { return nxLogBody; }
    public long getCreateUpTime() { return createUpTime; }
    public String getTypeName() { return typeName; }
    public int getSummaryType() { return summaryType; }
    public boolean isNxlogType() { return nxlogType; }
}
