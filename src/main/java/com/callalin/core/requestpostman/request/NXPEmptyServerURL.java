/*
 * Endpoint with an empty URL that always reports QA, whatever the shared default environment is.
 */
package com.callalin.core.requestpostman.request;

import androidx.annotation.NonNull;

public class NXPEmptyServerURL extends NXPServerURL {
    @NonNull
    @Override
    public Environment getEnvironment() {
        return Environment.QA;
    }

    @NonNull
    @Override
    public String getUrl() {
        return "";
    }
}
