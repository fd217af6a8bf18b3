/*
 * Holds one process-wide set of counters for log sending to the analytics server: tries, completed
 * sends, remaining logs and deleted logs, plus a flag for whether a first send has completed.
 * getInstance creates the shared object on its first call and returns that same object afterwards,
 * so every caller reads and updates the same totals. Completed and deleted counts can be added to
 * or overwritten, while the try and remaining counts are only ever set.
 */
package com.callalin.nexonanalyticssdk;

/**
 분석 서버 Send 처리 Log summary 클래스 (싱글톤)
 */
class NxLogSummary {
    private static NxLogSummary instance = null;
    
    private long sendTryLogCount;
    private long sendCompletedLogCount;
    private long remainLogConunt;
    private long deletedLogCount;
    private boolean firstSendCompletedFlag;

    /**
     * Lazily builds the single instance on first use; the counters start at 0 and the flag at
     * false.
     */
    public static NxLogSummary getInstance(){
        if(instance == null){
            instance = new NxLogSummary();
        }
        return instance;
    }
    
    /**
     * Accumulates rather than replaces, e.g. 10 then 5 gives 15.
     */
    public void addSendCompletedLogCount(long logCount){
        sendCompletedLogCount += logCount;
    }

    public void addDeletedLogCount(long logCount){
        deletedLogCount += logCount;
    }
    
    public boolean isFirstSendCompletedFlag() {
    	return firstSendCompletedFlag;
    }

    public void setFirstSendCompletedFlag(boolean firstSendCompletedFlag) {
    	this.firstSendCompletedFlag = firstSendCompletedFlag;
    }

    public long getSendTryLogCount() {return sendTryLogCount;}
    public long getSendCompletedLogCount() {return sendCompletedLogCount;}
    public long getRemainLogConunt() {return remainLogConunt;}
    public long getDeletedLogCount() {return deletedLogCount;}
    public void setRemainLogConunt(long remainLogConunt) {this.remainLogConunt = remainLogConunt;}
    public void setSendTryLogCount(long sendTryLogCount) {this.sendTryLogCount = sendTryLogCount;}
    public void setSendCompletedLogCount(long sendCompletedLogCount) {this.sendCompletedLogCount = sendCompletedLogCount;}
    public void setDeletedLogCount(long deletedLogCount) { this.deletedLogCount = deletedLogCount;}
}
