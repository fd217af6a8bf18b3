/*
 * Store endpoint. It reports its private static environment override if non-null, otherwise the
 * shared default, and getUrl always gives the live store host without a path.
 */
package com.callalin.core.requestpostman.request;

import androidx.annotation.NonNull;

public class NXPStoreServerURL extends NXPServerURL {
    public static final String LIVE_URL_WITHOUT_PATH = "https://stamp.mp.gameportal.example";

    @NonNull
    @Override
    public Environment getEnvironment() {
        return storeServerEnv == null ? getDefaultEnvironment() : storeServerEnv;
    }

    private static Environment storeServerEnv = null;

    @NonNull
    @Override
    public String getUrl() {
        return LIVE_URL_WITHOUT_PATH;
    }
}
