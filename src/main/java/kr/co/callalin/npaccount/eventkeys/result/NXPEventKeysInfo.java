package kr.co.callalin.npaccount.eventkeys.result;

/**
 * One event of the table: its title and the key each vendor knows it by.
 */
public class NXPEventKeysInfo {
    public static final String NXLogKey = "nxLogKey";
    public static final String FirebaseAnalyticsKey = "fAKey";
    public static final String AdjustKey = "adjustKey";

    public String title;
    public String nxLogKey;
    public String fAKey;
    public String adjustKey;
}
