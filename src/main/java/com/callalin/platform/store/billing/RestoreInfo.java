package com.callalin.platform.store.billing;

/** Whose purchases a restore asks for. */
public class RestoreInfo {
    final String userId;

    public RestoreInfo(String userId) {
        this.userId = userId;
    }
}
