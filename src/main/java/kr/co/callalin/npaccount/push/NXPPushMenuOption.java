package kr.co.callalin.npaccount.push;

/**
 * The push settings menu: its title, the labels of the settings it shows (an empty label hides that setting)
 * and whether pushes use exact alarms.
 */
public class NXPPushMenuOption {
    String title = "";
    String pushLabelName = "";
    String smsLabelName = "";
    String nightPushLabelName = "";
    String emailLabelName = "";
    boolean useExactAlarm = true;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPushLabelName(String pushLabelName) {
        this.pushLabelName = pushLabelName;
    }

    public void setSmsLabelName(String smsLabelName) {
        this.smsLabelName = smsLabelName;
    }

    public void setNightPushLabelName(String nightPushLabelName) {
        this.nightPushLabelName = nightPushLabelName;
    }

    public void setEmailLabelName(String emailLabelName) {
        this.emailLabelName = emailLabelName;
    }

    public void setUseExactAlarm(boolean useExactAlarm) {
        this.useExactAlarm = useExactAlarm;
    }
}
