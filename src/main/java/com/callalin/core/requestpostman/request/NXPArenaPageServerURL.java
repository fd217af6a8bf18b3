/*
 * Arena page endpoint. It reports its private static environment if set, otherwise the shared
 * default, and its URL is always the live arena address.
 */
package com.callalin.core.requestpostman.request;

import androidx.annotation.NonNull;

public class NXPArenaPageServerURL extends NXPServerURL {
    public static final String LIVE_ARENA_URL = "https://one.gameportal.example";

    @NonNull
    @Override
    public Environment getEnvironment() {
        return arenaServerEnv == null ? getDefaultEnvironment() : arenaServerEnv;
    }

    private static Environment arenaServerEnv = null;

    @NonNull
    @Override
    public String getUrl() {
        return LIVE_ARENA_URL;
    }
}
