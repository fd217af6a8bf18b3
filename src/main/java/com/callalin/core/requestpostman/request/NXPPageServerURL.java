/*
 * Mobile page endpoint. getEnvironment prefers its own static override and falls back to the
 * shared default when that is null, while the URL stays the live page address.
 */
package com.callalin.core.requestpostman.request;

import androidx.annotation.NonNull;

public class NXPPageServerURL extends NXPServerURL {
    public static final String LIVE_PAGE_URL = "https://m-page.gameportal.example";

    @NonNull
    @Override
    public Environment getEnvironment() {
        return pageServerEnv == null ? getDefaultEnvironment() : pageServerEnv;
    }

    private static Environment pageServerEnv = null;

    @NonNull
    @Override
    public String getUrl() {
        return LIVE_PAGE_URL;
    }
}
