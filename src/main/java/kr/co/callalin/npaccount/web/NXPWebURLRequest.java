package kr.co.callalin.npaccount.web;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A page for NXPWebView.load: its URL, and the actions taken when the page navigates to a URL that starts
 * with one of the given schemes (in place of loading it).
 */
public class NXPWebURLRequest {
    public interface SchemeAction {
        void onAction(String scheme, String url);
    }

    private final String url;
    private final Map<String, SchemeAction> schemeActions = new LinkedHashMap<>();

    public NXPWebURLRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setSchemeAction(String scheme, SchemeAction action) {
        schemeActions.put(scheme, action);
    }

    /** Runs the action of the first scheme that starts the URL; false when none does. */
    public boolean runSchemeAction(String url) {
        for (Map.Entry<String, SchemeAction> entry : schemeActions.entrySet()) {
            if (url.startsWith(entry.getKey())) {
                entry.getValue().onAction(entry.getKey(), url);
                return true;
            }
        }
        return false;
    }
}
