package kr.co.callalin.toy.android.ui.baseplate.view.adapter.model;

/**
 * One row of the ad-information switch list: its title, whether it is on, and whether the user may change it.
 */
public class NXPAdInformationItem {
    private final String title;
    private boolean checked;
    private final boolean enabled;

    public NXPAdInformationItem(String title, boolean checked, boolean enabled) {
        this.title = title;
        this.checked = checked;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
