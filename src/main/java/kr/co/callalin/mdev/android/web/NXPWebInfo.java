package kr.co.callalin.mdev.android.web;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the SDK's web view shows: its URL, its title bar, and the actions taken when the page navigates to
 * one of the given schemes (kept in memory only: they are not part of the JSON form).
 */
public class NXPWebInfo {
    public String url;
    public String title;
    public boolean titleBar = true;
    private transient Map<String, SchemeAction> schemeActions;

    public interface SchemeAction {
        void onAction(String schemeUrl, String query);
    }

    public NXPWebInfo(String url) {
        this.url = url;
    }

    public void setTitleBar(boolean titleBar) {
        this.titleBar = titleBar;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addSchemeAction(String scheme, SchemeAction action) {
        if (schemeActions == null) {
            schemeActions = new LinkedHashMap<>();
        }
        schemeActions.put(scheme, action);
    }

    /** Runs the action whose scheme starts the URL, with the URL's query; false when none does. */
    public boolean runSchemeAction(String url) {
        if (schemeActions == null || url == null) {
            return false;
        }
        for (Map.Entry<String, SchemeAction> entry : schemeActions.entrySet()) {
            if (url.startsWith(entry.getKey())) {
                int q = url.indexOf('?');
                entry.getValue().onAction(url, q < 0 ? "" : url.substring(q + 1));
                return true;
            }
        }
        return false;
    }
}
