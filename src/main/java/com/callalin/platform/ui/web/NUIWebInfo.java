package com.callalin.platform.ui.web;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kr.co.callalin.mdev.android.web.NXPWebInfo;

/**
 * What the platform web dialog shows: NXPWebInfo's page, title bar and scheme actions, plus the headers
 * the page is loaded with and the URL at which the page is complete (the dialog closes there).
 */
public class NUIWebInfo extends NXPWebInfo {
    public Map<String, String> headers = new HashMap<>();
    public String completionUrl;
    public boolean backButtonHidden;

    public NUIWebInfo(String url) {
        super(url);
    }

    public NUIWebInfo(String url, boolean hasTitleBar) {
        super(url);
        setTitleBar(hasTitleBar);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setHasTitleBar(boolean hasTitleBar) {
        setTitleBar(hasTitleBar);
    }

    public void setBackButtonHidden(boolean backButtonHidden) {
        this.backButtonHidden = backButtonHidden;
    }

    public void setCompletionUrl(String completionUrl) {
        this.completionUrl = completionUrl;
    }

    /** A scheme action that takes the whole URL only. */
    public void addSchemeAction(String scheme, Function1<String, Unit> action) {
        addSchemeAction(scheme, (schemeUrl, query) -> action.invoke(schemeUrl));
    }
}
