/*
 * Web shop endpoint. getEnvironment uses its own static override when set and the shared default
 * otherwise, and getUrl returns the live shop address in every environment.
 */
package com.callalin.core.requestpostman.request;

import androidx.annotation.NonNull;

public class NXPWebShopServerURL extends NXPServerURL {
    public static final String LIVE_WEBSHOP_URL = "https://shop.mp.gameportal.example";

    @NonNull
    @Override
    public Environment getEnvironment() {
        return webshopServerEnv == null ? getDefaultEnvironment() : webshopServerEnv;
    }

    private static Environment webshopServerEnv = null;

    @NonNull
    @Override
    public String getUrl() {
        return LIVE_WEBSHOP_URL;
    }
}
