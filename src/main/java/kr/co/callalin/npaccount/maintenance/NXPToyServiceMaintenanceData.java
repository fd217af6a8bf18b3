package kr.co.callalin.npaccount.maintenance;

/**
 * A maintenance as the game sees it: its category, kind and period (server times).
 */
public class NXPToyServiceMaintenanceData {
    public int category;
    public int detailType;
    public long startTime;
    public long finishTime;

    public NXPToyServiceMaintenanceData(int category, int detailType, long startTime, long finishTime) {
        this.category = category;
        this.detailType = detailType;
        this.startTime = startTime;
        this.finishTime = finishTime;
    }
}
