package kr.co.callalin.npaccount.urlcallsettings;

/**
 * How a placement's link is opened: the SDK's web view, an external browser, or a custom tab.
 */
public enum NXPUrlCallSettingsType {
    TYPE_WEB_VIEW, TYPE_BROWSER, TYPE_BYPASS_AUTH_WEB_VIEW, UNKNOWN
}
