package kr.co.callalin.npaccount.auth.result.internal.model;

/**
 * A maintenance as the servers send it.
 */
public class ToyMaintenanceInfo {
    public int category;
    public int detailType;
    public long startTime;
    public long finishTime;
}
