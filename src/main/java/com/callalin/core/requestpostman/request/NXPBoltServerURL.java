/*
 * Bolt API endpoint. Its environment falls back to the shared default while its private static
 * override is null, and getUrl returns the live host without a path.
 */
package com.callalin.core.requestpostman.request;

import androidx.annotation.NonNull;

public class NXPBoltServerURL extends NXPServerURL {
    public static final String LIVE_URL_WITHOUT_PATH = "https://m-api.gameportal.example";

    @NonNull
    @Override
    public Environment getEnvironment() {
        return boltServerEnv == null ? getDefaultEnvironment() : boltServerEnv;
    }

    private static Environment boltServerEnv = null;

    @NonNull
    @Override
    public String getUrl() {
        return LIVE_URL_WITHOUT_PATH;
    }
}
