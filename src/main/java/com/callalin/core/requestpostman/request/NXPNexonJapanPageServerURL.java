/*
 * Japan login page endpoint. Its environment is the private static override when set, otherwise
 * the shared default, and getUrl returns the same live address in every environment.
 */
package com.callalin.core.requestpostman.request;

import androidx.annotation.NonNull;

public class NXPNexonJapanPageServerURL extends NXPServerURL {
    public static final String LIVE_NEXON_JAPAN_URL = "https://toylogin.gameportal-jp.example";

    @NonNull
    @Override
    public Environment getEnvironment() {
        return nexonJapanServerEnv == null ? getDefaultEnvironment() : nexonJapanServerEnv;
    }

    private static Environment nexonJapanServerEnv = null;

    @NonNull
    @Override
    public String getUrl() {
        return LIVE_NEXON_JAPAN_URL;
    }
}
