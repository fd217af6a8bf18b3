package kr.co.callalin.npaccount.urlcallsettings;

/**
 * One placement's URL call setting as the toy server answers it: where its link goes and how it
 * is opened (the name of an NXPUrlCallSettingsType).
 */
public class NXPUrlCallSettings {
    public String placementId;
    public String url;
    public String type;
}
