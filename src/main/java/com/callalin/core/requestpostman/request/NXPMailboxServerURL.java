/*
 * Mailbox endpoint. It reports its private static override environment, or the shared default when
 * that is null, and always returns the live mailbox host without a path.
 */
package com.callalin.core.requestpostman.request;

import androidx.annotation.NonNull;

public class NXPMailboxServerURL extends NXPServerURL {
    private static final String LIVE_URL_WITHOUT_PATH = "https://mailbox.gameportal.example";

    @NonNull
    @Override
    public Environment getEnvironment() {
        return mailboxServerEnv == null ? getDefaultEnvironment() : mailboxServerEnv;
    }

    private static Environment mailboxServerEnv = null;

    @NonNull
    @Override
    public String getUrl() {
        return LIVE_URL_WITHOUT_PATH;
    }
}
