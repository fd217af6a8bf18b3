package com.callalin.core.toylog.constant;

/**
 * Marks a log line that integration tests look for.
 */
public enum NXToyIntegrationTestCode {
    ActivateFacebook, ActivateTwitter, EventKeys, InitializeCallback, Maintenance, UseTPA
}
